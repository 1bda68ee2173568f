/*
 * Loads up to 200 like documents for one session from Firestore, under the
 * users/{uid}/sessions/{sessionId}/likes path, and returns them as a Single. The query runs only
 * when the Single is subscribed to. Each document is turned into a MiniUser with MiniUser.fromMap.
 * A failed query is emitted as LikesResult.Failure through onSuccess, so subscribers never receive
 * onError from this Single.
 */
package app.likes

import app.likes.LikesRepository.LikesResult
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.MiniUser

class FirestoreLikesRepository : LikesRepository {

  override fun fetchLikes(uid: String, sessionId: String): Single<LikesResult> {
    return Single.create { emitter ->
      queryLikes(
          uid,
          sessionId,
          emitter
      )
    }
  }

  private fun queryLikes(
      uid: String,
      sessionId: String,
      emitter: SingleEmitter<LikesResult>
  ) {
    FirebaseFirestore.getInstance()
        .collection("users")
        .document(uid)
        .collection("sessions")
        .document(sessionId)
        .collection("likes")
        .limit(200)
        .get()
        .addOnCompleteListener { task -> onLikesLoaded(emitter, task) }
  }

  private fun onLikesLoaded(
      emitter: SingleEmitter<LikesResult>,
      task: Task<QuerySnapshot>
  ) {
    if (task.isSuccessful) {
      emitter.onSuccess(
          LikesResult.Success(task.result!!
              .map { MiniUser.fromMap(it.data) })
      )
    } else {
      emitter.onSuccess(LikesResult.Failure)
    }
  }
}
