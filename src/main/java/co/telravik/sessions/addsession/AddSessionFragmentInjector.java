package co.telravik.sessions.addsession;

/**
 * HiltAddSessionFragment casts the result of l() to this type, so that object must implement it.
 */
public interface AddSessionFragmentInjector {
    void inject(SessionFormFragment fragment);
}
