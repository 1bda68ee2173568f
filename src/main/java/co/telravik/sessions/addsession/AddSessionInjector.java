package co.telravik.sessions.addsession;

/**
 * HiltAddSessionActivity casts the result of generatedComponent() to this type, so that object must implement it.
 */
public interface AddSessionInjector {
    void inject(AddSessionActivity activity);
}
