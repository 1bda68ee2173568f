/*
 * Tests following and unfollowing end to end: FollowProcessor and UnfollowTransformer write
 * through Firestore-backed clients, and each test checks the actions they emit, the two stored
 * counters, the relationship documents on both sides, the cached signed-in user and the change
 * stream of IsFollowingCache. Both processors share followCache and the signed-in user's cache and
 * repository, so the unfollow in the first test acts on the state that its follow left behind.
 * storedAnswer reads through a fresh cache, so it reports what Firestore holds rather than what
 * followCache remembers.
 */
package follow

import android.app.Application
import android.os.Looper.getMainLooper
import app.following.IsFollowingCache
import app.following.IsFollowingClient
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction.ShowFollowError
import app.likes.unfollow.FollowAction.UpdateUser
import app.likes.unfollow.FollowProcessor
import app.likes.unfollow.FollowState.CAN_FOLLOW
import app.likes.unfollow.FollowState.FOLLOWING
import app.likes.unfollow.UnfollowTransformer
import app.sessions.SignedInUser
import app.sessions.emitted
import app.sessions.stored
import app.sessions.users
import co.telravik.sessions.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.model.MiniUser

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FollowRulesTest {
    private val me = SignedInUser()
    /**
     * The target's document is written before any follow; the ghost test shows that following a
     * user with no document fails.
     */
    private val bob = users.document("bob-${me.uid}").also { it.set(User(it.id, "Bob").toMap()) }
    private val bobMini = MiniUser(bob.id, "Bob", null, null, null)
    private val followCache = IsFollowingCache()
    /**
     * Follow and unfollow clients share followCache, which is why one `changes` subscription sees
     * both the follow and the unfollow.
     */
    private val follow = FollowProcessor(FirestoreFollowClient(me.cache, followCache), me.repository)
    private val unfollow = UnfollowTransformer(FirestoreUnfollowClient(me.cache, followCache), me.repository)

    /**
     * Gives the signed-in user's followingCount, then the target's followersCount; the `!!` fails
     * the test if either user document is missing.
     */
    private fun counts() = listOf(me.doc.stored()!!["followingCount"], bob.stored()!!["followersCount"])

    /** What a repository over a new, empty cache reads from Firestore. */
    private fun storedAnswer(): Boolean {
        val cache = IsFollowingCache()
        val answer = IsFollowingRepository(me.auth, IsFollowingClient(me.auth, cache), cache).isFollowing(bob.id).test()
        // The answer is posted to the main looper, so idling is needed before single(), which also
        // fails unless exactly one value arrived.
        shadowOf(getMainLooper()).idle()
        return answer.values().single()
    }

    @Test
    fun followThenUnfollowUpdatesBothUsersTheCachedUserAndTheFollowCache() {
        val changes = followCache.changes().test()
        // The failure test shows that the first FOLLOWING update comes before the write's outcome;
        // here the write succeeds and a second FOLLOWING follows.
        assertEquals(listOf(UpdateUser(bob.id, FOLLOWING), UpdateUser(bob.id, FOLLOWING)), follow.emitted(bobMini))
        assertEquals(listOf(1L, 1L), counts())
        assertEquals("Bob", me.doc.collection("following").document(bob.id).stored()!!["displayName"])
        // Each side's entry carries the other user's display name: the following entry has the
        // target's, and the followers entry has the signed-in user's.
        assertEquals("Ann", bob.collection("followers").document(me.uid).stored()!!["displayName"])
        assertEquals(1L, me.cache.getCachedUser()!!.followingCount)
        assertEquals(true, storedAnswer())

        assertEquals(listOf(UpdateUser(bob.id, CAN_FOLLOW), UpdateUser(bob.id, CAN_FOLLOW)), unfollow.emitted(bobMini))
        assertEquals(listOf(0L, 0L), counts())
        assertNull(me.doc.collection("following").document(bob.id).stored())
        assertNull(bob.collection("followers").document(me.uid).stored())
        assertEquals(0L, me.cache.getCachedUser()!!.followingCount)
        assertEquals(false, storedAnswer())
        // Four actions were emitted, but the cache reported just one change per operation.
        assertEquals(listOf(IsFollowingCache.Change(bob.id, true), IsFollowingCache.Change(bob.id, false)), changes.values())
    }

    @Test
    fun aRepeatedFollowOrUnfollowLeavesTheCountsAsTheyAre() {
        // A second follow of an already followed user must not raise the counters past 1, and a
        // second unfollow must not drop them below 0.
        repeat(2) { follow.emitted(bobMini) }
        assertEquals(listOf(1L, 1L), counts())
        repeat(2) { unfollow.emitted(bobMini) }
        assertEquals(listOf(0L, 0L), counts())
    }

    @Test
    fun aFailedFollowPutsTheRowBackAndChangesNothing() {
        // No document is written for this user, so the follow write fails.
        val ghost = MiniUser("ghost-${me.uid}", "Ghost", null, null, null)
        assertEquals(listOf(UpdateUser(ghost.uid, FOLLOWING), ShowFollowError(ghost.uid, CAN_FOLLOW)), follow.emitted(ghost))
        // Null rather than false: a failed follow leaves no cache entry at all.
        assertNull(followCache.isFollowing(ghost.uid))
        assertEquals(0L, me.doc.stored()!!["followingCount"])
    }
}
