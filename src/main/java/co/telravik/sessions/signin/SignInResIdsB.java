package co.telravik.sessions.signin;

/**
 * Assigned in a static block, so these are not compile-time constants.
 */
public final class SignInResIdsB {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131886368;
        secondId = 2131886480;
    }
}
