package co.telravik.sessions.addsession;

/**
 * Static-block assignment keeps these out of case labels and compile-time inlining.
 */
public final class AddSessionResIdsD {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131820572;
        secondId = 2131820614;
        thirdId = 2131820622;
    }
}
