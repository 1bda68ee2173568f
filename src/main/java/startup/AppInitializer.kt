package startup

import android.app.Application
import android.util.Log
import app.log.Logger

/**
 * The app's once-per-process start-up, run from SessionsApp.onCreate.
 */
object AppInitializer {

    /**
     * Plants the log tree that writes the session log (logSessionEvent) to android.util.Log under
     * the calling thread's tag; without a planted tree the Logger drops every message.
     */
    fun initialize(app: Application) {
        Logger.plant(object : Logger.LogTree() {
            override fun log(msg: String?, vararg args: Any?) {
                val text = msg.orEmpty()
                Log.d(tagLocal.get() ?: app.packageName, if (args.isEmpty()) text else text.format(*args))
            }
        })
    }
}
