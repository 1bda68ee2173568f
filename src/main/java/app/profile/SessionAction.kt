/*
 * Actions a profile stream can emit; the delete transformer yields RemoveSession on success and
 * Empty on failure, and the other cases carry payloads shaped like the adapter's setter arguments.
 */
package app.profile

import app.likes.unfollow.FollowState

sealed class SessionAction {
    data class ShowUser(val userItem: ProfileListItem.UserItem) : SessionAction()
    data class ShowSessions(val sessionItems: List<ProfileListItem>) : SessionAction()
    data class AppendSessions(val sessionItems: List<ProfileListItem>, val appendAfter: Long) : SessionAction()
    data class RemoveSession(val sessionId: String) : SessionAction()
    data class UpdateFollowState(val followState: FollowState) : SessionAction()
    data class ShowFollowError(val followState: FollowState) : SessionAction()
    object Empty : SessionAction()
}
