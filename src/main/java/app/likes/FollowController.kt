/*
 * Merges three input streams and follow-cache changes into one stream of follow events. bind
 * passes each source through its transformer and forwards every result into one shared relay that
 * callers read through events(). Each cache change also becomes an UpdateUser event on that relay.
 * Subscriptions stay in a CompositeDisposable until dispose clears them.
 */
package app.likes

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

/**
 * Controls the logic for handling follows and unfollows
 */
class FollowController(
    private val likesTransformer: LikesRefreshTransformer,
    private val followTransformer: FollowProcessor,
    private val unfollowTransformer: UnfollowTransformer,
    private val isFollowingCache: IsFollowingCache
) {

    /**
     * A PublishRelay does not replay, so subscribe through events() before calling bind, or
     * earlier events are lost.
     */
    private val events: PublishRelay<FollowEvent> = PublishRelay.create()
    fun events(): Relay<FollowEvent> = events

    private val disposables = CompositeDisposable()

    fun bind(target: FollowSources) {
        disposables.addAll(
            target.likesSource.compose(likesTransformer).subscribe { events.accept(it) },
            target.followSource.compose(followTransformer).subscribe { events.accept(it) },
            target.unfollowSource.compose(unfollowTransformer).subscribe { events.accept(it) }
        )

        disposables.addAll(isFollowingCache.changes()
            .map {
                // The cache can only yield FOLLOWING or CAN_FOLLOW here; ME is never produced on
                // this path.
                val state = when (it.isFollowing) {
                    true -> FollowState.FOLLOWING
                    false -> FollowState.CAN_FOLLOW
                }
                FollowEvent.UpdateUser(it.uid, state)
            }
            .subscribe { events.accept(it) }
        )
    }

    fun dispose() {
        // clear disposes every subscription but keeps the container usable, so bind can be called
        // again afterwards.
        disposables.clear()
    }

    interface FollowSources {
        val likesSource: Observable<LikesRefresh>
        val followSource: Observable<MiniUser>
        val unfollowSource: Observable<MiniUser>
    }
}
