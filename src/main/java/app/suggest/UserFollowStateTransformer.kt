/*
 * Turns each upstream Int, whose value is ignored, into one ShowUsers action listing the suggested
 * users the signed-in user can still follow. Each emission loads suggested users, runs one
 * isFollowing query per user, and keeps only CAN_FOLLOW entries.
 */
package app.suggest

import app.auth.AuthSession
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUserViewModel as FollowUser
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class UserFollowStateTransformer(
    private val suggestedUsersRepository: SuggestedUsersRepository,
    private val isFollowingRepository: IsFollowingRepository,
    private val authClient: AuthSession
) : ObservableTransformer<Int, FollowAction> {

    override fun apply(upstream: Observable<Int>): ObservableSource<FollowAction> {
        // flatMap lets several triggers run at once, so their ShowUsers actions may arrive out of
        // trigger order.
        return upstream.flatMap {
            suggestedUsersRepository.getSuggestedUsers().toObservable()
        }.flatMap { users ->
            Observable.fromIterable(users)
                .flatMap { user ->
                    isFollowingRepository.isFollowing(user.uid).toObservable()
                        .map { isFollowing ->
                            FollowUser(
                                uid = user.uid,
                                displayName = user.displayName,
                                location = user.location,
                                instrument = user.instrument,
                                profilePicUrl = user.profilePicUrl,
                                followState = if (user.uid == authClient.uid) FollowState.ME else {
                                    if (isFollowing) FollowState.FOLLOWING else FollowState.CAN_FOLLOW
                                }
                            )
                        }
                }.filter { followUser ->
                    followUser.followState == FollowState.CAN_FOLLOW
                }
                .toList()
                .map { FollowAction.ShowUsers(it) }
                .toObservable()
        }
    }
}
