package co.telravik.sessions.settings;

/**
 * Same value as AddSessionResIdsC.firstId; not a compile-time constant.
 */
public final class SettingsResIdsC {
    public static final int firstId;

    static {
        firstId = 2131623938;
    }
}
