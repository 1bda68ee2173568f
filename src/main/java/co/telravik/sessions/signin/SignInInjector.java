package co.telravik.sessions.signin;

/**
 * HiltSignInActivity casts the result of l() to this type, so that object must implement it.
 */
public interface SignInInjector {
    void inject(SignInActivity activity);
}
