package co.telravik.sessions

import android.content.Intent
import android.os.Looper.getMainLooper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts LaunchActivity as Android does, lets its splash pass and returns the intent it started. */
fun launch(intent: Intent? = null): Intent {
    val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
    return shadowOf(launch).nextStartedActivity
}

/** The app from its start with somebody signed in: Home as LaunchActivity opens it. */
fun startHome(intent: Intent? = null): HomeActivity =
    Robolectric.buildActivity(HomeActivity::class.java, launch(intent)).setup().get()
        .also { shadowOf(getMainLooper()).idle() }
