/*
 * Application class that returns a SessionNavigator for the service name "ActivityRouter" from
 * getSystemService, and on create runs the app initializer before syncing notification tokens.
 */
package co.telravik.sessions

import app.navigation.NavigationActions
import app.notify.NotificationTokenSync
import javax.inject.Inject
import startup.AppInitializer

class SessionsApp : BaseSessionsApplication() {

    @Inject
    lateinit var notificationTokenSync: NotificationTokenSync

    /**
     * Created once with the application, so every lookup gets this same router instance.
     */
    private val activityRouter: NavigationActions = SessionNavigator()

    override fun getSystemService(name: String): Any? {
        return when (name) {
            "ActivityRouter" -> activityRouter
            else -> super.getSystemService(name)
        }
    }

    override fun onCreate() {
        super.onCreate()
        AppInitializer.initialize(this)
        // notificationTokenSync is lateinit and must be injected before this call.
        notificationTokenSync.syncTokens()
    }
}
