/*
 * Contract: fetch users for a uid as a Single of Success with MiniUsers, or Failure.
 */
package app.social.followers

import io.reactivex.Single
import session.model.MiniUser

interface UserListSource {
    sealed class UserListResult {
        object Failure : UserListResult()
        data class Success(val users: List<MiniUser>) : UserListResult()
    }

    fun fetchUsers(uid: String): Single<UserListResult>
}
