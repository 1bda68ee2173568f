package co.telravik.sessions.signin;

/**
 * HiltSignInActivity casts the result of generatedComponent() to this type, so that object must implement it.
 */
public interface SignInInjector {
    void inject(SignInActivity activity);
}
