/*
 * Static setters that write a presenter or a user cache straight into the matching field of a
 * SessionFormFragment, one field per call.
 */
package co.telravik.sessions.addsession;

import app.user.UserCache;

public final class AddSessionFragmentInjections {
    public static void injectPresenter(SessionFormFragment fragment, AddSessionPresenter presenter) {
        fragment.presenter = presenter;
    }

    public static void injectUserCache(SessionFormFragment fragment, UserCache userCache) {
        fragment.userCache = userCache;
    }
}
