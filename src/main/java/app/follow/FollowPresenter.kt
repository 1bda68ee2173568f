package app.follow

import app.following.IsFollowingCache
import app.likes.unfollow.FollowAction as FollowEvent
import app.likes.unfollow.FollowProcessor
import app.likes.unfollow.FollowState
import app.likes.unfollow.UnfollowTransformer
import app.search.UserSearchTransformer
import app.suggest.UserFollowStateTransformer
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import session.model.MiniUser

/**
 * Turns each Source stream into FollowEvents on a single events relay, and adds follow-state
 * updates from IsFollowingCache.
 */
class FollowPresenter(
        private val suggestedUsersTransformer: UserFollowStateTransformer,
        private val searchTransformer: UserSearchTransformer,
        private val followTransformer: FollowProcessor,
        private val unfollowTransformer: UnfollowTransformer,
        private val isFollowingCache: IsFollowingCache) {

    //region Contracts

    interface Source {
        /**
         * Triggers when a user chooses to follow a user.
         */
        fun getFollowClicks(): Observable<MiniUser>

        /**
         * Triggers when a user chooses to unfollow a user.
         */
        fun getUnfollowRequests(): Observable<MiniUser>

        /**
         * Triggers loading of suggested users.
         */
        fun getSuggestionRequests(): Observable<Int>

        /**
         * Triggers when the query has changed.
         */
        fun getQueryChanges(): Observable<String>
    }

    //endregion

    //region Events

    val events: Relay<FollowEvent> = PublishRelay.create<FollowEvent>()

    //endregion

    private val disposables = CompositeDisposable()

    //region Lifecycle

    /**
     * Connects to event publishers to setup data flow.
     *
     * You must call [unbind] to clean up any observers.
     */
    fun bind(source: Source) {
        // Each stream goes through its own transformer. All results land on events, so their order
        // follows when they are emitted, not which stream they came from.
        disposables.addAll(
                source.getSuggestionRequests()
                        .compose(suggestedUsersTransformer)
                        .subscribe(events::accept),
                source.getQueryChanges()
                        .compose(searchTransformer)
                        .subscribe(events::accept),
                source.getFollowClicks()
                        .compose(followTransformer)
                        .subscribe(events::accept),
                source.getUnfollowRequests()
                        .compose(unfollowTransformer)
                        .subscribe(events::accept))

        // Listen for changes to the user's following state.
        disposables.addAll(
                isFollowingCache.changes()
                        .map {
                            // Maps the cached boolean onto the two follow states the list shows.
                            FollowEvent.UpdateUser(it.uid, when(it.isFollowing) {
                                true -> FollowState.FOLLOWING
                                false -> FollowState.CAN_FOLLOW
                            })
                        }
                        .subscribe(events::accept))
    }

    /**
     * Removes any data flow from [bind].
     */
    fun unbind() {
        // clear() keeps the CompositeDisposable usable, so bind can be called again after unbind;
        // dispose() would make later additions be disposed immediately.
        disposables.clear()
    }

    //endregion
}
