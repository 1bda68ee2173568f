package editprofile;

import app.user.UserCache;

/**
 * Sets EditProfileFragment's injected fields; the fragment component calls it once per injection.
 */
public final class EditProfileFieldInjector {
    public static void inject(EditProfileFragment instance, EditProfilePresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectUserCache(EditProfileFragment instance, UserCache userCache) {
        instance.userCache = userCache;
    }
}
