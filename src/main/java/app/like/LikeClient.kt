/*
 * Declares liking and unliking a user's session; each Single yields Success with the updated
 * Session, or Failure, which carries nothing.
 */
package app.like

import session.model.MiniUser
import session.model.Session
import io.reactivex.Single

interface LikeClient {

    fun like(currentUser: MiniUser, uid: String, sessionId: String): Single<Result>

    fun unlike(currentUser: MiniUser, uid: String, sessionId: String): Single<Result>

    sealed class Result {
        data class Success(val session: Session) : Result()
        object Failure : Result()
    }
}
