/*
 * Tests FollowersPresenter over both lists. The presenter gets its users from FollowingSource or
 * FollowersSource through the two transformers, reads their follow state from
 * IsFollowingRepository, and turns changes in the shared IsFollowingCache into UpdateUser actions.
 * The setup stores two real relationships: the signed-in user follows `bob`, and `carl` follows
 * the signed-in user. The local `shown` helper subscribes to events, binds one list, idles, marks
 * `carl` followed in the cache and disposes, so each run also checks that live updates arrive.
 */
package followers

import android.app.Application
import android.os.Looper.getMainLooper
import app.following.IsFollowingCache
import app.following.IsFollowingClient
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction
import app.likes.unfollow.FollowProcessor
import app.likes.unfollow.FollowState.CAN_FOLLOW
import app.likes.unfollow.FollowState.FOLLOWING
import app.likes.unfollow.FollowUserViewModel
import app.likes.unfollow.UnfollowTransformer
import app.sessions.SignedInUser
import app.sessions.users
import app.social.followers.FollowersSource
import app.social.following.FollowingSource
import co.telravik.sessions.model.User
import follow.FirestoreFollowClient
import follow.FirestoreUnfollowClient
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.model.MiniUser

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FollowListsTest {
    private val me = SignedInUser()
    /**
     * Shared by the repository, the unfollow client and the presenter, so markFollowed and
     * markUnfollowed calls on it reach the presenter.
     */
    private val cache = IsFollowingCache()

    private fun user(name: String) = users.document("$name-${me.uid}").let {
        it.set(User(it.id, name).toMap())
        MiniUser(it.id, name, null, null, null)
    }

    @Test
    fun followingAndFollowersListsEachShowTheirOwnUsersAndFollowChanges() {
        val bob = user("Bob")
        val carl = user("Carl")
        // This client gets its own cache, so the setup follows leave `cache` empty and the
        // presenter must read the stored relationships.
        val client = FirestoreFollowClient(me.cache, IsFollowingCache())
        client.follow(MiniUser(me.uid, "Ann", null, null, null), bob).test()
        // The follower comes first: this call makes `carl` a follower of the signed-in user, while
        // the call above makes the signed-in user follow `bob`.
        client.follow(carl, MiniUser(me.uid, "Ann", null, null, null)).test()
        // Lets the posted writes finish before the lists read them.
        shadowOf(getMainLooper()).idle()

        val repository = IsFollowingRepository(me.auth, IsFollowingClient(me.auth, cache), cache)
        val presenter = FollowersPresenter(FollowingTransformer(me.auth, FollowingSource(), repository),
            FollowersTransformer(me.auth, FollowersSource(), repository),
            FollowProcessor(client, me.repository), UnfollowTransformer(FirestoreUnfollowClient(me.cache, cache), me.repository), cache)
        // Follow and unfollow signals never emit, so every event comes from the list load or from
        // the cache.
        val view = object : FollowersPresenter.FollowersView {
            override fun uidSignal() = Observable.just(me.uid)
            override fun followSignal() = Observable.never<MiniUser>()
            override fun unfollowSignal() = Observable.never<MiniUser>()
        }
        fun shown(list: FollowingOrFollowers): List<FollowAction> {
            val events = presenter.events.test()
            presenter.bind(view, list)
            shadowOf(getMainLooper()).idle()
            // Produces UpdateUser for `carl` even in the following list, where `carl` is not
            // shown, so cache changes are forwarded whatever the list holds.
            cache.markFollowed(carl.uid)
            // Disposing ends this binding, so the second run starts from a fresh bind.
            presenter.dispose()
            return events.values()
        }

        // `bob` shows as FOLLOWING from the stored relationship alone, since `cache` started
        // empty.
        assertEquals(listOf(FollowAction.ShowUsers(listOf(FollowUserViewModel(bob.uid, "Bob", null, null, null, FOLLOWING))),
            FollowAction.UpdateUser(carl.uid, FOLLOWING)), shown(FollowingOrFollowers.FOLLOWING))
        // Reverts the follow that the first run put in the shared cache, so the followers list is
        // expected to show `carl` as CAN_FOLLOW.
        cache.markUnfollowed(carl.uid)
        // first() only, because this run's markFollowed appends an UpdateUser after the list.
        assertEquals(FollowAction.ShowUsers(listOf(FollowUserViewModel(carl.uid, "Carl", null, null, null, CAN_FOLLOW))),
            shown(FollowingOrFollowers.FOLLOWERS).first())
    }
}
