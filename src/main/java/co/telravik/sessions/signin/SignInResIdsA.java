package co.telravik.sessions.signin;

/**
 * fourthId is declared first but holds the highest value; the four run from 2130771996 to
 * 2130771999.
 */
public final class SignInResIdsA {
    public static final int fourthId;
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        fourthId = 2130771999;
        firstId = 2130771996;
        secondId = 2130771997;
        thirdId = 2130771998;
    }
}
