package feed;

import app.auth.AuthSession;

/**
 * Sets FeedFragment's injected fields; the fragment component calls it once per injection.
 */
public final class FeedFieldInjector {
    public static void injectPresenter(FeedFragment instance, FeedPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectAuthClient(FeedFragment instance, AuthSession authClient) {
        instance.authClient = authClient;
    }
}
