package likes;

import app.likes.FollowController;
import app.likes.LikesFragment;

/**
 * Sets LikesFragment's injected fields; the fragment component calls it once per injection.
 */
public final class LikesFieldInjector {
    public static void inject(LikesFragment instance, FollowController presenter) {
        instance.presenter = presenter;
    }
}
