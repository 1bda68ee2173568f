package app.profile

import app.like.LikeTransformer
import app.like.LikeUpdate
import app.like.SessionLoadTransformer
import app.sessions.SessionViewModel
import i8.c_2
import i8.d_2
import s9.CompositeDisposable
import session.model.MiniUser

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
    private val profileEventSubject = c_2.L<ProfileEvent>()

    val profileEvents: d_2<ProfileEvent>
        get() = profileEventSubject

    /**
     * Like and unlike results go to this separate subject, typed as LikeUpdate rather than
     * ProfileEvent.
     */
    private val likeUpdateSubject = c_2.L<LikeUpdate>()

    val likeUpdates: o9.Observable<LikeUpdate>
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
    fun bindActions(target: ProfileSource) {
        disposables.d(
                /*
                 * Refresh the profile with new sessions and check which of them the current user
                 * likes.
                 */
                target.refreshRequests().e(profileRefreshTransformer).x(profileEventSubject::accept),

                /*
                 * Follow a given user and update the follow state on this screen based on the
                 * result.
                 */
                target.followRequests().e(followTransformer).x(profileEventSubject::accept),

                /*
                 * Unfollow a given user and update the follow state on this screen based on the
                 * result.
                 */
                target.unfollowRequests().e(unfollowTransformer).x(profileEventSubject::accept),

                /*
                 * Delete a session on this screen.
                 */
                target.deleteSessionIds().e(deleteSessionTransformer).x(profileEventSubject::accept),

                /*
                 * Add a given session to what the user liked and publish the like update.
                 */
                target.likeRequests().e(likeTransformer).x(likeUpdateSubject::accept),

                /*
                 * Remove a given session from what the user liked and publish the like update.
                 */
                target.unlikeRequests().e(unlikeTransformer).x(likeUpdateSubject::accept)
        )
    }

    /**
     * Acts only on the container that bindActions fills. The two subjects themselves are left
     * untouched.
     */
    fun dispose() {
        disposables.f()
    }

    /**
     * Each method supplies one kind of user action on the profile screen.
     */
    interface ProfileSource {

        fun refreshRequests(): o9.Observable<ProfileRefresh>

        fun followRequests(): o9.Observable<MiniUser>

        fun unfollowRequests(): o9.Observable<MiniUser>

        fun likeRequests(): o9.Observable<SessionViewModel>

        /**
         * Sessions to delete are passed by ID string only, while likes and unlikes carry the whole
         * SessionViewModel.
         */
        fun deleteSessionIds(): o9.Observable<String>

        fun unlikeRequests(): o9.Observable<SessionViewModel>
    }
}
