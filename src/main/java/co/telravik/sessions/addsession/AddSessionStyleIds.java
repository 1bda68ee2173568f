/*
 * Exposes one int constant that is assigned once during class initialization.
 */
package co.telravik.sessions.addsession;

public final class AddSessionStyleIds {
    public static final int textAppearanceCaption;

    static {
        textAppearanceCaption = 2131887211;
    }
}
