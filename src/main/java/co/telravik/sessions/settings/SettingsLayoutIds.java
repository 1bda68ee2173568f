/*
 * Four int ids assigned in the static block, so other classes read them at run time instead of
 * inlining compile-time constants.
 */
package co.telravik.sessions.settings;

public final class SettingsLayoutIds {
    public static final int settingsActivity;
    public static final int settingsFragment;
    public static final int settingsItem;
    public static final int settingsWebFragment;

    static {
        settingsActivity = 2131427464;
        settingsFragment = 2131427465;
        settingsItem = 2131427466;
        settingsWebFragment = 2131427467;
    }
}
