/*
 * Static setter that writes the NotificationListener straight into HomeActivity's field;
 * ActivityCImpl calls it during injection.
 */
package co.telravik.sessions;

import notifications.NotificationListener;

public final class HomeActivityFieldInjector {
    public static void injectNotificationListener(HomeActivity instance, NotificationListener listener) {
        instance.notificationListener = listener;
    }
}
