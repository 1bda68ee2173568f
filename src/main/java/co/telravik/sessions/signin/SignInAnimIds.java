package co.telravik.sessions.signin;

/**
 * slideOutRight is declared first but holds the highest value; the four run from 2130771996 to
 * 2130771999.
 */
public final class SignInAnimIds {
    public static final int slideOutRight;
    public static final int slideInLeft;
    public static final int slideInRight;
    public static final int slideOutLeft;

    static {
        slideOutRight = 2130771999;
        slideInLeft = 2130771996;
        slideInRight = 2130771997;
        slideOutLeft = 2130771998;
    }
}
