package co.telravik.sessions.addsession;

/**
 * HiltAddSessionFragment casts the result of generatedComponent() to this type, so that object must implement it.
 */
public interface AddSessionFragmentInjector {
    void inject(SessionFormFragment fragment);
}
