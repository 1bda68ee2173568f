package login;

import app.signin.ui.PasswordAuthClient;
import app.signin.ui.PasswordSignInFragment;
import app.user.UserClient;

/**
 * Sets PasswordSignInFragment's injected fields; the fragment component calls it once per injection.
 */
public final class PasswordSignInFieldInjector {
    public static void injectPasswordAuthClient(PasswordSignInFragment instance, PasswordAuthClient passwordAuthClient) {
        instance.passwordAuthClient = passwordAuthClient;
    }

    public static void injectUserClient(PasswordSignInFragment instance, UserClient userClient) {
        instance.userClient = userClient;
    }
}
