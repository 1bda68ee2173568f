/*
 * Signs in a test user, waits until the repository has cached the current user, then runs the
 * delete transformer with a user client, auth, the user cache and the follow and users caches. The
 * test checks three results: the flow emits one sign-out event, the user document is gone and
 * every cache is empty, and auth is signed out.
 */
package app.deleteuser

import android.app.Application
import android.os.Looper.getMainLooper
import app.following.IsFollowingCache
import app.sessions.SignedInUser
import app.sessions.emitted
import app.sessions.stored
import app.suggest.UsersCache
import app.user.FirebaseUserClient
import co.telravik.sessions.settings.SettingsEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeleteUserTest {
    @Test
    fun deletingTheAccountRemovesTheUserClearsTheCachesAndSignsOut() {
        val me = SignedInUser()
        me.repository.getCurrentUser(true).test()
        // Idling the main looper lets the fetch land in the cache, so the later null check shows
        // that the delete cleared it.
        shadowOf(getMainLooper()).idle()
        assertNotNull(me.cache.getCachedUser())
        val followCache = IsFollowingCache().apply { markFollowed("bob") }
        val usersCache = UsersCache().apply { updateUsers(emptyList()) }

        val deleter = DeleteUserTransformer(FirebaseUserClient(me.auth, me.cache), me.auth, me.cache, followCache, usersCache)
        assertEquals(listOf(SettingsEvent.SignOutEvent), deleter.emitted(Unit))
        assertNull(me.doc.stored())
        assertNull(me.cache.getCachedUser())
        assertNull(followCache.isFollowing("bob"))
        assertFalse(usersCache.isLoaded())
        assertFalse(me.auth.isSignedIn)
    }
}
