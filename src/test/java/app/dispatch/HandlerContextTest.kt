/*
 * Checks the main-thread coroutine dispatcher from MainHandlerFactory in three ways: a plain
 * dispatch posts work to the main looper, delays run on that looper's clock, and the immediate
 * variant skips posting only when it is already on the main thread.
 */
package app.dispatch

import android.app.Application
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HandlerContextTest {
    @Test
    fun mainDispatcherPostsToTheMainLooperAndDelaysThere() {
        val dispatcher = MainHandlerFactory.mainDispatcher!!
        val steps = mutableListOf<String>()
        CoroutineScope(dispatcher).launch {
            steps += "started"
            delay(100)
            steps += "resumed"
        }
        // Launch only posts the block, so nothing has run until the looper is idled.
        assertTrue(steps.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("started"), steps)
        // The 100 ms delay resumes only once the looper's clock has moved forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("started", "resumed"), steps)
    }

    @Test
    fun immediateSkipsDispatchOnTheMainThreadOnly() {
        val dispatcher = MainHandlerFactory.mainDispatcher!!
        assertTrue(dispatcher.isDispatchNeeded(EmptyCoroutineContext))
        assertFalse(dispatcher.immediate.isDispatchNeeded(EmptyCoroutineContext))
        var needed = false
        // On a second thread the immediate dispatcher must still post, so it reports that dispatch
        // is needed.
        Thread { needed = dispatcher.immediate.isDispatchNeeded(EmptyCoroutineContext) }.apply { start(); join() }
        assertTrue(needed)
    }
}
