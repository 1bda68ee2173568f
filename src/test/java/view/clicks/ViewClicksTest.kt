/*
 * Tests the `clicks()` Observable on a View: it emits once per click while subscribed, and
 * disposing it removes the click listener. A subscription made off the main thread errors with
 * IllegalStateException and leaves no listener on the view.
 */
package view.clicks

import android.app.Application
import android.view.View
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewClicksTest {
    private val view = View(RuntimeEnvironment.getApplication())

    @Test
    fun clicksEmitUntilDisposed() {
        val observer = view.clicks().test()
        view.performClick()
        view.performClick()
        observer.assertValueCount(2)
        observer.dispose()
        // Disposing detaches the listener, so the click afterwards adds no value.
        assertFalse(view.hasOnClickListeners())
        view.performClick()
        observer.assertValueCount(2)
    }

    @Test
    fun subscribingOffTheMainThreadFails() {
        lateinit var observer: TestObserver<Unit>
        // Subscribes on a plain thread; join() ensures that `observer` is assigned before it is
        // checked.
        Thread { observer = view.clicks().test() }.apply { start(); join() }
        observer.assertError(IllegalStateException::class.java)
        // The failed subscription must not leave a listener on the view.
        assertFalse(view.hasOnClickListeners())
    }
}
