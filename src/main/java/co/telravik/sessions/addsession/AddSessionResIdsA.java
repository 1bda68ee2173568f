package co.telravik.sessions.addsession;

/**
 * Assigned in a static block, so this is not a compile-time constant and is read at run time.
 */
public final class AddSessionResIdsA {
    public static final int firstId;

    static {
        firstId = 2131034780;
    }
}
