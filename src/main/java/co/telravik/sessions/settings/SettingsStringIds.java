/*
 * Two int ids assigned in the static block, so not compile-time constants.
 */
package co.telravik.sessions.settings;

public final class SettingsStringIds {
    public static final int deleteAccountMessage;
    public static final int settingsTitle;

    static {
        deleteAccountMessage = 2131820616;
        settingsTitle = 2131820831;
    }
}
