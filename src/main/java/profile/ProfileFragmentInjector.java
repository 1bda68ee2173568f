package profile;

import app.profile.ProfileFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a ProfileFragment through it.
 */
public interface ProfileFragmentInjector {
    void inject(ProfileFragment fragment);
}
