package co.telravik.sessions.settings;

/**
 * Assigned in a static block, so these can't be used as case labels.
 */
public final class SettingsResIdsD {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131820616;
        secondId = 2131820831;
    }
}
