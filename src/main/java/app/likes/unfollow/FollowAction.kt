package app.likes.unfollow

/**
 * These are the outputs of FollowProcessor, UnfollowTransformer and LikesRefreshTransformer.
 * ShowFollowError carries the state the row goes back to.
 */
sealed class FollowAction {
    data class ShowUsers(val users: List<FollowUserViewModel>) : FollowAction()
    data class UpdateUser(val uid: String, val followState: FollowState) : FollowAction()
    data class ShowFollowError(val uid: String, val followState: FollowState) : FollowAction()
    object Idle : FollowAction()
}
