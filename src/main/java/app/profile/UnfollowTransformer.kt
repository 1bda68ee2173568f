/*
 * Turns a stream of users to unfollow into SessionActions. Each user immediately produces a
 * CAN_FOLLOW state update. Separately, the current user is fetched and the unfollow request is
 * sent. The request result becomes either the updated user row or an error that restores the
 * FOLLOWING state. The two branches each subscribe to upstream and are merged into one stream.
 */
package app.profile

import app.likes.unfollow.FollowState
import app.user.UserRepository
import follow.UnfollowClient
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import session.model.MiniUser

class UnfollowTransformer(
  private val unfollowClient: UnfollowClient,
  private val userRepository: UserRepository
) : ObservableTransformer<MiniUser, SessionAction> {

  override fun apply(upstream: Observable<MiniUser>): ObservableSource<SessionAction> {
    // Show the follow state right away, before the request finishes
    val showLoading = upstream.map {
      SessionAction.UpdateFollowState(FollowState.CAN_FOLLOW)
    }
    // Pairs each user to unfollow with the current-user lookup result. Because this is flatMap,
    // overlapping requests run at the same time and may finish in any order.
    val requests = upstream.flatMap { userToUnfollow ->
      userRepository.getCurrentUser().toObservable().map { userResult ->
        RequestData(userToUnfollow, userResult)
      }
    }
    val actualUpdates = requests.flatMap { data ->
      when (val userResult = data.userResult) {
        is UserRepository.UserResult.Success -> unfollowClient.unfollow(
          userResult.user.toSummary(), data.userToUnfollow
        ).toObservable().map {
          // On success the row is rebuilt from the user returned by the request, not from the one
          // that was clicked.
          when (it) {
            is UnfollowClient.UnfollowResult.Success -> SessionAction.ShowUser(
              ProfileListItem.UserItem(
                it.unfollowedUser,
                FollowState.CAN_FOLLOW
              )
            )
            // Carrying FOLLOWING lets the error undo the early CAN_FOLLOW update.
            UnfollowClient.UnfollowResult.Failure -> {
              SessionAction.ShowFollowError(FollowState.FOLLOWING)
            }
          }
        }
        // Without a current user no request is sent, and the state reverts to FOLLOWING.
        UserRepository.UserResult.Failure -> {
          Observable.just(SessionAction.ShowFollowError(FollowState.FOLLOWING))
        }
      }
    }

    return Observable.merge(showLoading, actualUpdates)
  }

  /**
   * Carries both values from the lookup step into the request step.
   */
  private data class RequestData(val userToUnfollow: MiniUser, val userResult: UserRepository.UserResult)
}
