package co.telravik.sessions.addsession;

/**
 * Same value as SettingsResIdsC.firstId; not a compile-time constant.
 */
public final class AddSessionResIdsC {
    public static final int firstId;

    static {
        firstId = 2131623938;
    }
}
