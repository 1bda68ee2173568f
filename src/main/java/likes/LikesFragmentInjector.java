package likes;

import app.likes.LikesFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a LikesFragment through it.
 */
public interface LikesFragmentInjector {
    void inject(LikesFragment fragment);
}
