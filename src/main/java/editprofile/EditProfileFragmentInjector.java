package editprofile;

/**
 * Implemented by the fragment component; BaseFragment injects an EditProfileFragment through it.
 */
public interface EditProfileFragmentInjector {
    void inject(EditProfileFragment fragment);
}
