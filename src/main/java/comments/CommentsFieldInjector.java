package comments;

import app.auth.AuthSession;
import app.comments.CommentsFeature;
import app.comments.CommentsFragment;

/**
 * Sets CommentsFragment's injected fields; the fragment component calls it once per injection.
 */
public final class CommentsFieldInjector {
    public static void injectFeature(CommentsFragment instance, CommentsFeature presenter) {
        instance.presenter = presenter;
    }

    public static void injectAuthClient(CommentsFragment instance, AuthSession authClient) {
        instance.authClient = authClient;
    }
}
