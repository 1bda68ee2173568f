package followers

import app.following.IsFollowingCache
import app.likes.unfollow.FollowEvent
import app.likes.unfollow.FollowProcessor
import app.likes.unfollow.FollowState
import app.likes.unfollow.UnfollowTransformer
import session.model.MiniUser

class FollowersPresenter(private val followingTransformer: FollowingTransformer, private val followersTransformer: FollowersTransformer, private val followTransformer: FollowProcessor, private val unfollowTransformer: UnfollowTransformer, private val isFollowingCache: IsFollowingCache) {
    private val eventSubject = i8.c_2.L<FollowEvent>()
    private val disposables = s9.a_2()

    fun bind(view: FollowersView, followingOrFollowers: FollowingOrFollowers) {
        val followingDisposable =
            view.followingSignal()
                .e(if (followingOrFollowers == FollowingOrFollowers.FOLLOWING) followingTransformer else followersTransformer)
                .x(eventSubject::accept)

        val followDisposable =
            view.followersSignal()
                .e(followTransformer)
                .x(eventSubject::accept)

        val unfollowDisposable =
            view.followStateSignal()
                .e(unfollowTransformer)
                .x(eventSubject::accept)

        disposables.d(followingDisposable, followDisposable, unfollowDisposable)

        // A cache change becomes an UpdateUser: true gives FOLLOWING and false gives CAN_FOLLOW.
        // It never gives ME.
        val disposable =
            isFollowingCache.changes()
                .r {
                    FollowEvent.UpdateUser(
                        it.uid,
                        if (it.isFollowing) FollowState.FOLLOWING else FollowState.CAN_FOLLOW
                    )
                }
                .x(eventSubject::accept)

        disposables.d(disposable)
    }

    fun dispose() {
        disposables.f()
    }

    /**
     * All four chains set up in bind publish into this one subject.
     */
    val events: i8.d_2<FollowEvent>
        get() = eventSubject

    interface FollowersView {
        fun followingSignal(): o9.b_2<String>
        fun followersSignal(): o9.b_2<MiniUser>
        fun followStateSignal(): o9.b_2<MiniUser>
    }
}
