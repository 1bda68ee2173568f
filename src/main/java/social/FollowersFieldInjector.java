package social;

import followers.FollowersFragment;
import followers.FollowersPresenter;

/**
 * Sets FollowersFragment's injected fields; the fragment component calls it once per injection.
 */
public final class FollowersFieldInjector {
    public static void inject(FollowersFragment instance, FollowersPresenter presenter) {
        instance.presenter = presenter;
    }
}
