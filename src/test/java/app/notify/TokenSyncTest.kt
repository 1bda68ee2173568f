/*
 * Signs in, starts token sync and then loads the current user, checking that the user document
 * gets this device's messaging token and the default notification types. It then signs out through
 * the logout transformer. The test checks that the token is removed, the caches are cleared and
 * auth is signed out.
 */
package app.notify

import android.app.Application
import android.os.Looper.getMainLooper
import app.following.IsFollowingCache
import app.logout.LogoutTransformer
import app.sessions.SignedInUser
import app.sessions.emitted
import app.sessions.stored
import app.suggest.UsersCache
import app.user.FirebaseUserClient
import co.telravik.sessions.settings.SettingsEvent
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenSyncTest {
    @Test
    fun signingInAddsThisDevicesTokenAndSigningOutClearsTheCachesAndRemovesIt() {
        val me = SignedInUser()
        // Sync starts before the user is fetched; once the looper is idle, the stored token list
        // holds exactly this device's token.
        NotificationTokenSync(me.cache, FirebaseUserClient(me.auth, me.cache)).syncTokens()
        me.repository.getCurrentUser(true).test()
        shadowOf(getMainLooper()).idle()
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(listOf(token), me.doc.stored()!!["fcmTokens"])
        assertEquals(setOf("follow", "like", "comment", "alsoComment"), (me.doc.stored()!!["enabledNotifications"] as List<*>).toSet())

        val followCache = IsFollowingCache().apply { markFollowed("bob") }
        val usersCache = UsersCache().apply { updateUsers(emptyList()) }
        assertEquals(listOf(SettingsEvent.SignOutEvent), LogoutTransformer(me.auth, me.cache, followCache, usersCache).emitted(Unit))
        // Logout empties the token list but keeps the user document, unlike deleting the account.
        assertEquals(emptyList<String>(), me.doc.stored()!!["fcmTokens"])
        assertNull(me.cache.getCachedUser())
        assertNull(followCache.isFollowing("bob"))
        assertFalse(usersCache.isLoaded())
        assertFalse(me.auth.isSignedIn)
    }
}
