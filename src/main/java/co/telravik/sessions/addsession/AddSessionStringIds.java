/*
 * Three int ids assigned in the static block, so they are not compile-time constants for other
 * classes.
 */
package co.telravik.sessions.addsession;

public final class AddSessionStringIds {
    public static final int titleAddSession;
    public static final int infoPracticed;
    public static final int titleEditSession;

    static {
        titleAddSession = 2131820572;
        infoPracticed = 2131820614;
        titleEditSession = 2131820622;
    }
}
