/*
 * Turns each uid into one list event for that uid's followers. The list is fetched first, then
 * each user's following status is looked up. That status and the signed-in uid decide the row's
 * follow state, and the rows are gathered into a single ShowUsers event. A failed fetch yields
 * Idle instead.
 */
package followers

import app.auth.AuthSession
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction as FollowEvent
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUserViewModel as FollowUser
import app.social.followers.UserListSource
import app.social.followers.UserListSource.UserListResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class FollowersTransformer(private val authClient: AuthSession, private val followersClient: UserListSource, private val isFollowingRepository: IsFollowingRepository) : ObservableTransformer<String, FollowEvent> {
    override fun apply(upstream: Observable<String>): ObservableSource<FollowEvent> {
        return upstream.flatMap { uid ->
            followersClient.fetchUsers(uid).toObservable()
        }.flatMap { result ->
            when (result) {
                is UserListResult.Success -> {
                    // Lookups are merged with flatMap, so row order follows completion and need
                    // not match fetch order. toList waits for every lookup, and an empty user list
                    // still gives ShowUsers with an empty list.
                    Observable.fromIterable(result.users)
                        .flatMap { user ->
                            isFollowingRepository.isFollowing(user.uid)
                                .toObservable()
                                .map { isFollowing ->
                                    val followState = when {
                                        // Checked first, so the signed-in user's own row is marked
                                        // ME even when isFollowing is true.
                                        user.uid == authClient.uid -> FollowState.ME
                                        isFollowing -> FollowState.FOLLOWING
                                        else -> FollowState.CAN_FOLLOW
                                    }
                                    FollowUser(
                                        user.uid,
                                        user.displayName,
                                        user.location,
                                        user.instrument,
                                        user.profilePicUrl,
                                        followState
                                    )
                                }
                        }
                        .toList()
                        .map { FollowEvent.ShowUsers(it) }
                        .toObservable()
                }
                UserListResult.Failure -> {
                    // Failure emits Idle, which the fragment answers with its snackbar helper.
                    Observable.just(FollowEvent.Idle)
                }
            }
        }
    }
}
