/*
 * Turns each profile uid into one list event for the users that profile follows, each user marked
 * by how the signed-in user relates to them. For each uid it fetches the following list, then asks
 * the repository, once per user, whether the signed-in user follows that user, builds a
 * FollowUserViewModel and collects all of them into one ShowUsers. A Failure result yields Idle
 * instead.
 */
package followers

import app.auth.AuthSession
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUserViewModel
import app.social.following.FollowingListSource
import app.social.following.FollowingListSource.FollowingListResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * The input is a profile uid and the output is list events for the users that profile follows.
 */
class FollowingTransformer(private val authClient: AuthSession, private val followingClient: FollowingListSource, private val isFollowingRepository: IsFollowingRepository) : ObservableTransformer<String, FollowAction> {
    override fun apply(upstream: Observable<String>): ObservableSource<FollowAction> {
        // flatMap keeps every fetch running, so results for successive uids may interleave rather
        // than replace each other.
        return upstream.flatMap { uid ->
            followingClient.fetchUsers(uid).toObservable()
        }.flatMap { result ->
            when (result) {
                is FollowingListResult.Success -> {
                    // The inner flatMap lets lookups finish in any order, so ShowUsers may not
                    // keep the fetched order. toList waits for every lookup, and an empty user
                    // list gives ShowUsers with an empty list.
                    Observable.fromIterable(result.users)
                        .flatMap { user ->
                            isFollowingRepository.isFollowing(user.uid)
                                .toObservable()
                                .map { isFollowing ->
                                    val followState = when {
                                        // Checked first, so the signed-in user's own row is ME
                                        // even when the repository reports following.
                                        user.uid == authClient.uid -> FollowState.ME
                                        isFollowing -> FollowState.FOLLOWING
                                        else -> FollowState.CAN_FOLLOW
                                    }
                                    FollowUserViewModel(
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
                        .map { FollowAction.ShowUsers(it) }
                        .toObservable()
                }
                // A Failure result emits Idle rather than an error, so later uids are still
                // handled.
                FollowingListResult.Failure -> Observable.just(FollowAction.Idle)
            }
        }
    }
}
