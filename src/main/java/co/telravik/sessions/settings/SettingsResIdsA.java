package co.telravik.sessions.settings;

/**
 * Assigned in a static block, so this is not a compile-time constant and is read at run time.
 */
public final class SettingsResIdsA {
    public static final int firstId;

    static {
        firstId = 2131165339;
    }
}
