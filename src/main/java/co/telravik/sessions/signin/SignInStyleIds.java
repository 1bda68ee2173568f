/*
 * Two style ids that StyleIds in SignInIds.kt reads, assigned statically, so never inlined.
 */
package co.telravik.sessions.signin;

public final class SignInStyleIds {
    public static final int alertDialogTheme;
    public static final int welcomeSignInTextAppearance;

    static {
        alertDialogTheme = 2131886368;
        welcomeSignInTextAppearance = 2131886480;
    }
}
