/*
 * Static setters that write a presenter or a user cache straight into the matching field of a
 * SettingsFragment, one field per call.
 */
package co.telravik.sessions.settings;

import app.user.UserCache;

public final class SettingsFragmentInjections {
    public static void injectPresenter(SettingsFragment fragment, SettingsPresenter presenter) {
        fragment.presenter = presenter;
    }

    public static void injectUserCache(SettingsFragment fragment, UserCache userCache) {
        fragment.userCache = userCache;
    }
}
