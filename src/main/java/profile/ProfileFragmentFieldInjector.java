/*
 * Three static setters, one for each field, each writing one dependency straight into the
 * fragment. None reads another field, so they can run in any order.
 */
package profile;

import app.auth.AuthSession;
import app.profile.ProfileFeature;
import app.profile.ProfileFragment;
import app.user.UserCache;

/**
 * Sets ProfileFragment's injected fields; the fragment component calls it once per injection.
 */
public final class ProfileFragmentFieldInjector {
    public static void injectPresenter(ProfileFragment instance, ProfileFeature presenter) {
        instance.presenter = presenter;
    }

    public static void injectAuthClient(ProfileFragment instance, AuthSession authClient) {
        instance.authClient = authClient;
    }

    public static void injectUserCache(ProfileFragment instance, UserCache userCache) {
        instance.userCache = userCache;
    }
}
