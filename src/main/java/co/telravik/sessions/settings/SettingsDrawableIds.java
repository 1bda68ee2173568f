/*
 * Exposes one int constant that is assigned once during class initialization.
 */
package co.telravik.sessions.settings;

public final class SettingsDrawableIds {
    public static final int divider;

    static {
        divider = 2131165339;
    }
}
