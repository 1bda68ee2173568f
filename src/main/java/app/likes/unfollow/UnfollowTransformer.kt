/*
 * Turns a stream of users to unfollow into FollowAction updates for their rows. Each user is used
 * twice. It first gives an immediate CAN_FOLLOW update so the row changes before the request
 * finishes. It then looks up the current user and calls the unfollow client. If either step fails,
 * the result is ShowFollowError with FOLLOWING, which puts the row back. The two branches
 * subscribe to upstream separately, so a cold upstream is subscribed twice.
 */
package app.likes.unfollow

import app.user.UserRepository
import follow.UnfollowClient
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import session.model.MiniUser

class UnfollowTransformer(
    private val unfollowClient: UnfollowClient,
    private val userRepository: UserRepository
) : ObservableTransformer<MiniUser, FollowAction> {
  override fun apply(upstream: Observable<MiniUser>): ObservableSource<FollowAction> {
    val showLoading = upstream.map {
      // Show loading first
      FollowAction.UpdateUser(it.uid, FollowState.CAN_FOLLOW)
    }

    // flatMap lets several unfollow requests run at the same time, so results for different users
    // can arrive out of order.
    val actualUpdates = upstream.flatMap { userToUnfollow ->
      userRepository.getCurrentUser()
          .toObservable()
          .map { userResult -> RequestData(userToUnfollow, userResult) }
    }.flatMap { data ->
      when (val userResult = data.userResult) {
        UserRepository.UserResult.Failure -> {
          Observable.just<FollowAction>(
              FollowAction.ShowFollowError(data.userToUnfollow.uid, FollowState.FOLLOWING)
          )
        }
        is UserRepository.UserResult.Success -> {
          val currentUser = userResult.user
          unfollowClient.unfollow(currentUser.toSummary(), data.userToUnfollow)
              .toObservable()
              .map { result ->
                when (result) {
                  is UnfollowClient.UnfollowResult.Success -> {
                    FollowAction.UpdateUser(result.unfollowedUser.uid, FollowState.CAN_FOLLOW)
                  }
                  UnfollowClient.UnfollowResult.Failure -> {
                    FollowAction.ShowFollowError(data.userToUnfollow.uid, FollowState.FOLLOWING)
                  }
                }
              }
        }
      }
    }
    return Observable.merge(showLoading, actualUpdates)
  }

  /**
   * Carries the target user together with the current-user lookup result into the second flatMap.
   */
  private data class RequestData(
      val userToUnfollow: MiniUser,
      val userResult: UserRepository.UserResult
  )
}
