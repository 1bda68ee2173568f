package app.profile

import app.like.LikeTransformer
import app.like.LikeEvent as LikeUpdate
import app.like.SessionLoadTransformer
import app.sessions.SessionViewModel
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import session.model.MiniUser
import app.profile.SessionAction as ProfileEvent

/** Profile feature to handle user actions of the profile screen.
 * [bindActions] subscribes to the [ProfileSource] to react to user actions.
 * @param  profileRefreshTransformer The transformer to use for refresh requests.
 * @param  followTransformer The transformer to use for follow requests.
 * @param  unfollowTransformer The transformer to use for unfollow requests.
 * @param  deleteSessionTransformer The transformer to use for delete requests.
 * @param  likeTransformer The transformer when the user clicks a like button.
 * @param  unlikeTransformer The transformer when the user clicks an unlike button.
 */
class ProfileFeature(
        private val profileRefreshTransformer: ProfileRefreshTransformer,
        private val followTransformer: FollowTransformer,
        private val unfollowTransformer: UnfollowTransformer,
        private val deleteSessionTransformer: SessionActionTransformer,
        private val likeTransformer: LikeTransformer,
        private val unlikeTransformer: SessionLoadTransformer
) {

    /**
     * Refresh, follow, unfollow and delete results all go to this one subject, so the screen reads
     * a single stream of ProfileEvent for them.
     */
    private val profileEventSubject = PublishRelay.create<ProfileEvent>()

    val profileEvents: Relay<ProfileEvent>
        get() = profileEventSubject

    /**
     * Like and unlike results go to this separate subject, typed as LikeUpdate rather than
     * ProfileEvent.
     */
    private val likeUpdateSubject = PublishRelay.create<LikeUpdate>()

    val likeUpdates: Observable<LikeUpdate>
        get() = likeUpdateSubject

    /**
     * Every subscription made in bindActions is handed to this one container, which is the only
     * thing dispose acts on.
     */
    private val disposables = CompositeDisposable()

    /**
     * Four streams feed profileEvents and two feed likeUpdates. Each source method is paired with
     * the transformer of the same purpose.
     */
    fun bindActions(source: ProfileSource) {
        disposables.addAll(
                /*
                 * Refresh the profile with new sessions and check which of them the current user
                 * likes.
                 */
                source.refreshRequests().compose(profileRefreshTransformer).subscribe(profileEventSubject::accept),

                /*
                 * Follow a given user and update the follow state on this screen based on the
                 * result.
                 */
                source.followRequests().compose(followTransformer).subscribe(profileEventSubject::accept),

                /*
                 * Unfollow a given user and update the follow state on this screen based on the
                 * result.
                 */
                source.unfollowRequests().compose(unfollowTransformer).subscribe(profileEventSubject::accept),

                /*
                 * Delete a session on this screen.
                 */
                source.deleteSessionIds().compose(deleteSessionTransformer).subscribe(profileEventSubject::accept),

                /*
                 * Add a given session to what the user liked and publish the like update.
                 */
                source.likeRequests().compose(likeTransformer).subscribe(likeUpdateSubject::accept),

                /*
                 * Remove a given session from what the user liked and publish the like update.
                 */
                source.unlikeRequests().compose(unlikeTransformer).subscribe(likeUpdateSubject::accept)
        )
    }

    /**
     * Acts only on the container that bindActions fills. The two subjects themselves are left
     * untouched.
     */
    fun dispose() {
        disposables.clear()
    }

    /**
     * Each method supplies one kind of user action on the profile screen.
     */
    interface ProfileSource {

        fun refreshRequests(): Observable<ProfileRefresh>

        fun followRequests(): Observable<MiniUser>

        fun unfollowRequests(): Observable<MiniUser>

        fun likeRequests(): Observable<SessionViewModel>

        /**
         * Sessions to delete are passed by ID string only, while likes and unlikes carry the whole
         * SessionViewModel.
         */
        fun deleteSessionIds(): Observable<String>

        fun unlikeRequests(): Observable<SessionViewModel>
    }
}
