/*
 * Checks routing at start-up. launch() runs LaunchActivity and returns the intent it started:
 * SignInActivity when nobody is signed in, HomeActivity once SignedInUser has signed someone in.
 * Each started intent is then built into its activity to check the first fragment shown.
 */
package co.telravik.sessions

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import app.follow.FollowSearchFragment
import app.profile.ProfileFragment
import app.sessions.SignedInUser
import app.welcome.WelcomeFragment
import co.telravik.sessions.signin.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import feed.FeedFragment
import notifications.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app as Android starts it: SessionsApp, then the launcher, which routes to sign-in or Home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun signedOutOpensSignInOnTheWelcomeScreen() {
        FirebaseAuth.getInstance().signOut()
        val started = launch()
        assertEquals(SignInActivity::class.java.name, started.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, started).setup().get()
        assertTrue(signIn.supportFragmentManager.findFragmentById(R.id.fragment_container) is WelcomeFragment)
    }

    @Test
    fun signedInOpensHomeOnThePushedTabAndEachTabOpensItsScreen() {
        SignedInUser()
        // google.message_id is the extra that Firebase Cloud Messaging puts on launches from a
        // notification. With it, Home opens on the notifications tab.
        val started = launch(Intent().putExtra("google.message_id", "m1"))
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()
        fun shown() = home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)
        assertTrue(shown() is NotificationsFragment)

        // The tour starts away from notifications, so each click changes the shown fragment, and
        // it ends back on notifications.
        for ((tab, screen) in listOf(
            R.id.action_feed to FeedFragment::class.java,
            R.id.action_follow to FollowSearchFragment::class.java,
            R.id.action_profile to ProfileFragment::class.java,
            R.id.action_notifications to NotificationsFragment::class.java
        )) {
            home.findViewById<View>(tab).performClick()
            shadowOf(getMainLooper()).idle()
            assertTrue(screen.isInstance(shown()))
            // A non-null view shows that the fragment actually created its layout, not just that
            // it was attached.
            assertNotNull(shown()!!.view)
        }
    }
}
