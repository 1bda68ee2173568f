package notifications;

/**
 * Implemented by the fragment component; BaseFragment injects a NotificationsFragment through it.
 */
public interface NotificationsFragmentInjector {
    void inject(NotificationsFragment fragment);
}
