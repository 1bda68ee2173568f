/*
 * Contract for following a user, with the outcome given as Success carrying the followed user or
 * as Failure.
 */
package follow

import co.telravik.sessions.model.User
import io.reactivex.Single
import session.model.MiniUser

interface FollowClient {
    fun follow(currentUserMini: MiniUser, userToFollowMini: MiniUser): Single<Result>

    sealed class Result {
        data class Success(val followedUser: User): Result()
        object Failure: Result()
    }
}
