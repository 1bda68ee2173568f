package login;

import app.signin.ui.PasswordSignInFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a PasswordSignInFragment through it.
 */
public interface PasswordSignInFragmentInjector {
    void inject(PasswordSignInFragment fragment);
}
