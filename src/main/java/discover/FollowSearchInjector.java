package discover;

import app.follow.FollowSearchFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a FollowSearchFragment through it.
 */
public interface FollowSearchInjector {
    void inject(FollowSearchFragment fragment);
}
