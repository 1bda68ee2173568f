package co.telravik.sessions.addsession;

/**
 * Two consecutive values, assigned at class initialization rather than as constants.
 */
public final class AddSessionResIdsB {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131427356;
        secondId = 2131427357;
    }
}
