/*
 * Static setter that assigns the NotificationTokenSync field of SessionsApp; AppComponentImpl
 * calls it when injecting the application.
 */
package co.telravik.sessions;

import app.notify.NotificationTokenSync;

public final class SessionsAppFieldInjector {
    public static void injectNotificationTokenSync(SessionsApp instance, NotificationTokenSync notificationTokenSync) {
        instance.notificationTokenSync = notificationTokenSync;
    }
}
