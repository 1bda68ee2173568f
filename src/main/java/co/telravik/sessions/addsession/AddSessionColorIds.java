/*
 * Exposes one int constant that is assigned once during class initialization.
 */
package co.telravik.sessions.addsession;

public final class AddSessionColorIds {
    public static final int primaryBase;

    static {
        primaryBase = 2131034780;
    }
}
