/*
 * Row kinds for the profile list: user header, shared Separator singleton, or one session.
 */
package app.profile

import app.likes.unfollow.FollowState
import app.sessions.SessionViewModel
import co.telravik.sessions.model.User

sealed class ProfileListItem {
    data class UserItem(val user: User, val followState: FollowState) : ProfileListItem()
    data class SessionItem(val sessionViewModel: SessionViewModel) : ProfileListItem()
    object Separator : ProfileListItem()
}
