/*
 * Loading likes cannot fail as a Single error; failure is returned as the LikesResult.Failure
 * value.
 */
package app.likes

import io.reactivex.Single
import session.model.MiniUser

interface LikesRepository {

  sealed class LikesResult {

    data class Success(val users: List<MiniUser>) : LikesResult()
    object Failure : LikesResult()
  }

  fun fetchLikes(
    uid: String,
    sessionId: String
  ): Single<LikesResult>
}
