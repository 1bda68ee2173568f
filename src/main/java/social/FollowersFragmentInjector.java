package social;

import followers.FollowersFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a FollowersFragment through it.
 */
public interface FollowersFragmentInjector {
    void inject(FollowersFragment fragment);
}
