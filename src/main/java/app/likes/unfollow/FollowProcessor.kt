/*
 * Turns each follow click into row updates. Every click first emits FOLLOWING right away.
 * Separately, the click looks up the current user and calls the follow client: success confirms
 * FOLLOWING, and a failed lookup or failed follow emits an error that puts the row back to
 * CAN_FOLLOW. Both branches subscribe to upstream, so a hot source such as a relay feeds each
 * click to both.
 */
package app.likes.unfollow

import app.user.UserRepository
import app.user.UserRepository.UserResult
import follow.FollowClient
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import session.model.MiniUser

class FollowProcessor(
    private val followClient: FollowClient,
    private val userRepository: UserRepository,
) : ObservableTransformer<MiniUser, FollowAction> {

    override fun apply(upstream: Observable<MiniUser>): ObservableSource<FollowAction> {

        // show the user as followed right away
        val showLoading = upstream.map { userToFollow ->
            FollowAction.UpdateUser(
                uid = userToFollow.uid,
                followState = FollowState.FOLLOWING
            )
        }

        // now, we must get current user
        val actualUpdates = upstream
            .flatMap { userToFollow ->
                userRepository.getCurrentUser()
                    .toObservable()
                    .map { RequestData(userToFollow, it) }
            }
            .flatMap { data ->
                when (data.userResult) {
                    // When the lookup fails, no follow request is made and the optimistic
                    // FOLLOWING is reverted.
                    UserResult.Failure -> {
                        Observable.just(
                            FollowAction.ShowFollowError(
                                uid = data.userToFollow.uid,
                                followState = FollowState.CAN_FOLLOW
                            )
                        )
                    }
                    is UserResult.Success -> {
                        followClient.follow(
                            currentUserMini = data.userResult.user.toSummary(),
                            userToFollowMini = data.userToFollow
                        )
                            .toObservable()
                            .map {
                                // On success the uid comes from the client's result, not from the
                                // clicked user.
                                when (it) {
                                    is FollowClient.Result.Success -> FollowAction.UpdateUser(
                                        uid = it.followedUser.uid,
                                        followState = FollowState.FOLLOWING
                                    )
                                    FollowClient.Result.Failure -> FollowAction.ShowFollowError(
                                        uid = data.userToFollow.uid,
                                        followState = FollowState.CAN_FOLLOW
                                    )
                                }
                            }
                    }
                }
            }
        // Because the streams are merged and flatMap runs lookups concurrently, the immediate
        // update always comes before its own result, but results from several clicks may arrive
        // out of click order.
        return Observable.merge(showLoading, actualUpdates)
    }

    /**
     * Carries the clicked user alongside the lookup result, so the second flatMap still knows
     * which row to update.
     */
    private data class RequestData(val userToFollow: MiniUser, val userResult: UserResult)
}
