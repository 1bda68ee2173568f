/*
 * Fetches users by uid or as the current user, and returns either Success with the User or a
 * Failure with no details.
 */
package app.user

import co.telravik.sessions.model.User
import io.reactivex.Single

interface UserRepository {
  fun getUser(uid: String): Single<UserResult>
  fun getCurrentUser(forceRefresh: Boolean = false): Single<UserResult>

  sealed class UserResult {
    data class Success(val user: User) : UserResult()
    object Failure : UserResult()
  }
}
