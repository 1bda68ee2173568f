package co.telravik.sessions.settings;

/**
 * HiltSettingsActivity casts the result of generatedComponent() to this type, so that object must implement it.
 */
public interface SettingsInjector {
    void inject(SettingsActivity instance);
}
