/*
 * Contract for loading a uid's user list as a Single yielding Success with MiniUsers or Failure.
 */
package app.social.following

import io.reactivex.Single
import session.model.MiniUser

interface FollowingListSource {
    sealed class FollowingListResult {
        object Failure : FollowingListResult()
        data class Success(val users: List<MiniUser>) : FollowingListResult()
    }

    fun fetchUsers(uid: String): Single<FollowingListResult>
}
