package co.telravik.sessions.settings;

/**
 * HiltSettingsFragment casts the result of generatedComponent() to this type, so that object must implement it.
 */
public interface SettingsFragmentInjector {
    void inject(SettingsFragment instance);
}
