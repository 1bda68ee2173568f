package co.telravik.sessions;

import app.notify.NotificationTokenSync;

/**
 * Sets SessionsApp's NotificationTokenSync field; it is called once per injection from the app
 * component.
 */
public final class SessionsAppFieldInjector {
    public static void setAppRepository(SessionsApp instance, NotificationTokenSync userUpdater) {
        instance.userUpdater = userUpdater;
    }
}
