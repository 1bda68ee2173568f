package comments;

import app.comments.CommentsFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a CommentsFragment through it.
 */
public interface CommentsFragmentInjector {
    void inject(CommentsFragment fragment);
}
