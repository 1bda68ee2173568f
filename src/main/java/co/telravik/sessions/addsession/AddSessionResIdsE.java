package co.telravik.sessions.addsession;

/**
 * Assigned at class initialization; not a compile-time constant.
 */
public final class AddSessionResIdsE {
    public static final int firstId;

    static {
        firstId = 2131887211;
    }
}
