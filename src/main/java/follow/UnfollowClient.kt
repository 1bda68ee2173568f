/*
 * Contract for unfollowing a user. The Single yields Success with the unfollowed user, or Failure
 * instead of a detailed error.
 */
package follow

import co.telravik.sessions.model.User
import io.reactivex.Single
import session.model.MiniUser

interface UnfollowClient {
    fun unfollow(currentUserMini: MiniUser, userToUnfollowMini: MiniUser): Single<UnfollowResult>

    sealed class UnfollowResult {
        data class Success(val unfollowedUser: User): UnfollowResult()
        object Failure: UnfollowResult()
    }
}
