package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler as t_2
import kotlin.coroutines.AbstractCoroutineContextElement as a_2
import kotlin.coroutines.CoroutineContext as e_2
import java.lang.reflect.Method
import java.lang.reflect.Modifier

class MainThreadExceptionHandler : a_2(t_2.Key),
    t_2 {

    // Holds `this` until the lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this

    @Suppress("PrivateApi")
    private fun findPreHandler(): Method? {
        val current = _preHandler
        // A cached null also returns here, so a failed lookup is never retried.
        if (current !== this) return current as Method?
        val declared = runCatching {
            // The method must be public and static because it is invoked with a null receiver.
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
        }.getOrNull()
        _preHandler = declared
        return declared
    }

    override fun handleException(context: e_2, exception: Throwable) {
        // The pre-handler is only invoked on API 26 and 27
        if (Build.VERSION.SDK_INT in 26..27) {
            val uncaughtExceptionHandler =
                findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler
            // A null or non-handler result means nothing is forwarded. Outside API 26 and 27 the
            // exception is not forwarded either.
            uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
