/*
 * Merges the view's three input streams and the following cache into one event relay for the view.
 * bind picks the following or followers transformer for the uid stream and runs follow and
 * unfollow clicks through their processors. It also maps each cache change to a row update, and
 * every result is pushed into eventSubject. All subscriptions share one CompositeDisposable, which
 * dispose clears so that bind can run again.
 */
package followers

import app.following.IsFollowingCache
import app.likes.unfollow.FollowAction as FollowEvent
import app.likes.unfollow.FollowProcessor
import app.likes.unfollow.FollowState
import app.likes.unfollow.UnfollowTransformer
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import session.model.MiniUser

class FollowersPresenter(private val followingTransformer: FollowingTransformer, private val followersTransformer: FollowersTransformer, private val followTransformer: FollowProcessor, private val unfollowTransformer: UnfollowTransformer, private val isFollowingCache: IsFollowingCache) {
    private val eventSubject = PublishRelay.create<FollowEvent>()
    private val disposables = CompositeDisposable()

    fun bind(view: FollowersView, followingOrFollowers: FollowingOrFollowers) {
        val usersDisposable =
            view.uidSignal()
                .compose(if (followingOrFollowers == FollowingOrFollowers.FOLLOWING) followingTransformer else followersTransformer)
                .subscribe(eventSubject::accept)

        val followDisposable =
            view.followSignal()
                .compose(followTransformer)
                .subscribe(eventSubject::accept)

        val unfollowDisposable =
            view.unfollowSignal()
                .compose(unfollowTransformer)
                .subscribe(eventSubject::accept)

        disposables.addAll(usersDisposable, followDisposable, unfollowDisposable)

        val cacheDisposable =
            isFollowingCache.changes()
                .map {
                    // A cache change becomes a row update for that uid: for example, isFollowing
                    // false yields CAN_FOLLOW and true yields FOLLOWING.
                    FollowEvent.UpdateUser(
                        it.uid,
                        if (it.isFollowing) FollowState.FOLLOWING else FollowState.CAN_FOLLOW
                    )
                }
                .subscribe(eventSubject::accept)

        disposables.addAll(cacheDisposable)
    }

    fun dispose() {
        disposables.clear()
    }

    /**
     * Exposed as the relay itself rather than a plain Observable, so callers can also accept
     * events into it.
     */
    val events: Relay<FollowEvent>
        get() = eventSubject

    interface FollowersView {
        fun uidSignal(): Observable<String>
        fun followSignal(): Observable<MiniUser>
        fun unfollowSignal(): Observable<MiniUser>
    }
}
