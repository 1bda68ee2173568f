package co.telravik.sessions.settings;

import app.user.UserCache;

/**
 * Plain field writes with no checks; a null argument is stored as given.
 */
public final class SettingsFragmentInjections {
    public static void injectViewModel(SettingsFragment fragment, SettingsPresenter presenter) {
        fragment.presenter = presenter;
    }

    public static void injectDispatcher(SettingsFragment fragment, UserCache dispatcher) {
        fragment.userCache = dispatcher;
    }
}
