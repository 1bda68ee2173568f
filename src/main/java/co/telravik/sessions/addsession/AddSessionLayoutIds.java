/*
 * Two int ids assigned in the static block, so other classes read them at run time.
 */
package co.telravik.sessions.addsession;

public final class AddSessionLayoutIds {
    public static final int addSessionActivity;
    public static final int addSessionFragment;

    static {
        addSessionActivity = 2131427356;
        addSessionFragment = 2131427357;
    }
}
