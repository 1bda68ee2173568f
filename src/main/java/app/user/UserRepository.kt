package app.user

import co.telravik.sessions.model.User
import io.reactivex.Single as g_2

interface UserRepository {
  fun getUser(uid: String): g_2<UserResult>
  fun getCurrentUser(refresh: Boolean = false): g_2<UserResult>

  sealed class UserResult {
    data class Success(val user: User) : UserResult()
    // Failure carries no cause, so callers cannot tell why loading failed.
    object Failure : UserResult()
  }
}
