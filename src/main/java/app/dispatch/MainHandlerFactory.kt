/*
 * Creates Android Handlers for a Looper, preferring asynchronous ones, and at initialization wraps
 * an async main-looper Handler in HandlerContext to expose mainDispatcher.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any exception thrown while building the Handler or HandlerContext leaves this null.
     */
    val mainDispatcher: MainDispatcherBase? = runCatching {
        HandlerContext(
            createHandler(
                Looper.getMainLooper(),
                async = true
            )
        )
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler = if (async) {
        // API 28 and later call the static createAsync factory by reflection; older levels try the
        // constructor that takes an async flag.
        if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                constructor.newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Fallback to synchronous handler if no async invocation
                Handler(looper)
            }
        }
    } else {
        Handler(looper)
    }
}
