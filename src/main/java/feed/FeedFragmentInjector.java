package feed;

/**
 * Implemented by the fragment component; BaseFragment injects a FeedFragment through it.
 */
public interface FeedFragmentInjector {
    void inject(FeedFragment fragment);
}
