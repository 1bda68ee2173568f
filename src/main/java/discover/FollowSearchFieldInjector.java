package discover;

import app.follow.FollowPresenter;
import app.follow.FollowSearchFragment;

/**
 * Sets FollowSearchFragment's injected fields; the fragment component calls it once per injection.
 */
public final class FollowSearchFieldInjector {
    public static void inject(FollowSearchFragment instance, FollowPresenter presenter) {
        instance.presenter = presenter;
    }
}
