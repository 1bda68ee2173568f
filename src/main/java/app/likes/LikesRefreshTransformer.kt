/*
 * Turns each likes-refresh request into follow events for the users who liked. A fetch failure
 * becomes Idle. A success looks up the follow status of every user, tags each user with a
 * FollowState and emits one ShowUsers event holding them all.
 */
package app.likes

import app.auth.AuthSession
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction as FollowEvent
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUserViewModel as FollowUser
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class LikesRefreshTransformer(
    private val authClient: AuthSession,
    private val likesClient: LikesRepository,
    private val isFollowingRepository: IsFollowingRepository
) : ObservableTransformer<LikesRefresh, FollowEvent> {

    override fun apply(upstream: Observable<LikesRefresh>): ObservableSource<FollowEvent> {
        // flatMap does not cancel earlier fetches, so results from overlapping refreshes can
        // arrive out of request order.
        val likesResults = upstream.flatMap { (uid, sessionId) ->
            likesClient.fetchLikes(uid, sessionId).toObservable()
        }

        // toList waits for every isFollowing lookup to finish, and an empty user list still yields
        // ShowUsers with an empty list. The inner flatMap merges the lookups, so the list follows
        // the order in which lookups complete, not the order of result.users.
        return likesResults.flatMap { result ->
            when (result) {
                is LikesRepository.LikesResult.Failure -> Observable.just(FollowEvent.Idle)
                is LikesRepository.LikesResult.Success -> Observable.fromIterable(result.users)
                    .flatMap { user ->
                        isFollowingRepository.isFollowing(user.uid).toObservable().map { isFollowing ->
                            FollowUser(
                                user.uid,
                                user.displayName,
                                user.location,
                                user.instrument,
                                user.profilePicUrl,
                                // The signed-in user is shown as ME rather than as followable
                                when {
                                    // ME is checked first, so the signed-in uid shows as ME even
                                    // when isFollowing is true.
                                    user.uid == authClient.uid -> FollowState.ME
                                    isFollowing -> FollowState.FOLLOWING
                                    else -> FollowState.CAN_FOLLOW
                                }
                            )
                        }
                    }.toList()
                    .map { users ->
                        FollowEvent.ShowUsers(users)
                    }
                    .toObservable()
            }
        }
    }
}
