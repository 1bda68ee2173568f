package app.likes.unfollow

import session.model.MiniUser

data class FollowUserViewModel(
    val uid: String,
    val displayName: String,
    val location: String?,
    val instrument: String?,
    val profilePicUrl: String?,
    val followState: FollowState
) {
    /**
     * Drops the follow state to build the MiniUser that the click callbacks and the relay receive.
     */
    fun toMiniUser() = MiniUser(
        uid = uid,
        displayName = displayName,
        location = location,
        instrument = instrument,
        profilePicUrl = profilePicUrl
    )
}
