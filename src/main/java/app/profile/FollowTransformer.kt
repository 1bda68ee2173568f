/*
 * Turns each user the viewer asks to follow into profile events: first an immediate FOLLOWING
 * state, then the outcome of the real follow request. The upstream is subscribed to twice, once
 * for the immediate state and once for a chain that looks up the current user, sends the follow
 * request and maps its result. Both branches are merged into one output. A failed user lookup or a
 * failed follow request emits ShowFollowError with CAN_FOLLOW, so the screen can go back to
 * offering the follow.
 */
package app.profile

import app.likes.unfollow.FollowState
import app.user.UserRepository
import follow.FollowClient
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import session.model.MiniUser
import app.profile.SessionAction as ProfileEvent

/** Transformer to react to an UI event where the user wants to follow somebody.
 * @param  followClient The client to send a request to follow a user.
 * @param  userRepository To get the current user.
 */
class FollowTransformer(
        private val followClient: FollowClient,
        private val userRepository: UserRepository
) : ObservableTransformer<MiniUser, ProfileEvent> {

    /**
     * Carries the requested user together with the current-user lookup result, so the next flatMap
     * has both values.
     */
    private data class RequestData(
            val userToFollow: MiniUser,
            val userResult: UserRepository.UserResult
    )

    override fun apply(upstream: Observable<MiniUser>): ObservableSource<ProfileEvent> {
        /**
         * Emitted before any request is sent, so the screen shows the followed state without
         * waiting for the network.
         */
        val showLoading = upstream.map {
            ProfileEvent.UpdateFollowState(FollowState.FOLLOWING)
        }
        /**
         * flatMap runs lookups and requests concurrently, so results for several follow taps can
         * arrive in a different order than the taps.
         */
        val actualUpdates = upstream
                .flatMap { userToFollow ->
                    userRepository
                            .getCurrentUser()
                            .toObservable()
                            .map { userResult -> RequestData(userToFollow, userResult) }
                }
                .flatMap { requestData ->
                    val userResult = requestData.userResult
                    when (userResult) {
                        is UserRepository.UserResult.Success -> {
                            // The follow request needs the current user's summary as the follower;
                            // on success the shown user is replaced by the followedUser the client
                            // returns.
                            followClient
                                    .follow(userResult.user.toSummary(), requestData.userToFollow)
                                    .toObservable()
                                    .map { result ->
                                        when (result) {
                                            is FollowClient.Result.Success -> ProfileEvent.ShowUser(
                                                    ProfileListItem.UserItem(
                                                            result.followedUser,
                                                            FollowState.FOLLOWING
                                                    )
                                            )
                                            FollowClient.Result.Failure -> ProfileEvent.ShowFollowError(FollowState.CAN_FOLLOW)
                                        }
                                    }
                        }
                        // When the current user can't be loaded, no follow request is sent and
                        // only the error state is emitted.
                        UserRepository.UserResult.Failure -> Observable.just(ProfileEvent.ShowFollowError(FollowState.CAN_FOLLOW))
                    }
                }
        /**
         * An error from either branch ends the merged stream.
         */
        return Observable.merge(showLoading, actualUpdates)
    }
}
