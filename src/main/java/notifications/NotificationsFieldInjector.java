package notifications;

/**
 * Sets NotificationsFragment's injected fields; the fragment component calls it once per injection.
 */
public final class NotificationsFieldInjector {
    public static void inject(NotificationsFragment instance, NotificationsPresenter presenter) {
        instance.presenter = presenter;
    }
}
