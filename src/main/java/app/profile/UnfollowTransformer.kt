package app.profile

import app.likes.unfollow.FollowState
import app.user.UserRepository
import follow.UnfollowClient
import session.model.MiniUser

class UnfollowTransformer(
  private val unfollowClient: UnfollowClient,
  private val userRepository: UserRepository
) : o9.d_2<MiniUser, SessionAction> {

  /**
   * CAN_FOLLOW is emitted without waiting on either lookup, so the button reflects the unfollow
   * before the server answers.
   */
  override fun a(upstream: o9.b_2<MiniUser>): o9.c_2<SessionAction> {
    // Show the follow state right away, before the request finishes
    val showLoading = upstream.r {
      SessionAction.UpdateFollowState(FollowState.CAN_FOLLOW)
    }
    val requests = upstream.j { userToFollow ->
      userRepository.getCurrentUser().m().r { userResult ->
        RequestData(userToFollow, userResult)
      }
    }
    val actualUpdates = requests.j { data ->
      when (val userResult = data.userResult) {
        is UserRepository.UserResult.Success -> unfollowClient.unfollow(
          userResult.user.toSummary(), data.userToUnfollow
        ).m().r {
          // On success the list item is rebuilt from the user the client returned, not from the
          // upstream value.
          when (it) {
            is UnfollowClient.UnfollowResult.Success -> SessionAction.ShowUser(
              ProfileListItem.UserItem(
                it.unfollowedUser,
                FollowState.CAN_FOLLOW
              )
            )
            UnfollowClient.UnfollowResult.Failure -> {
              // FOLLOWING is the state before the unfollow, so a failure puts the button back.
              SessionAction.ShowFollowError(FollowState.FOLLOWING)
            }
          }
        }
        // Without the current user no unfollow request is sent, and the same error as a failed
        // request is shown.
        UserRepository.UserResult.Failure -> {
          o9.b_2.q(SessionAction.ShowFollowError(FollowState.FOLLOWING))
        }
      }
    }

    return o9.b_2.s(showLoading, actualUpdates)
  }

  private data class RequestData(val userToUnfollow: MiniUser, val userResult: UserRepository.UserResult)
}
