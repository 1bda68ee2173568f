/*
 * Coroutine exception handler that finds Thread's static getUncaughtExceptionPreHandler by
 * reflection and passes the exception to the handler it returns, against the current thread.
 */
package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.lang.reflect.Method
import java.lang.reflect.Modifier

class MainThreadExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {

    // Holds `this` until the lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this

    @Suppress("PrivateApi")
    private fun findPreHandler(): Method? {
        val current = _preHandler
        // Once a lookup has stored its result, including null, later calls return it without
        // reflecting again.
        if (current !== this) return current as Method?
        val declared = runCatching {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
        }.getOrNull()
        _preHandler = declared
        return declared
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The pre-handler is only invoked on API 26 and 27
        if (Build.VERSION.SDK_INT in 26..27) {
            val uncaughtExceptionHandler =
                findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler
            uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
