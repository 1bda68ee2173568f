package app.comments

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter

class FetchCommentsClient : CommentsRepository {

  private fun queryComments(sessionUid: String, sessionId: String,
      emitter: SingleEmitter<CommentsRepository.CommentsResult>) {
    // Ascending epochMilli puts the oldest comment first, which matches new comments being
    // appended at the end of the list.
    FirebaseFirestore.getInstance()
        .collection("users").document(sessionUid)
        .collection("sessions")
        .document(sessionId).collection("comments")
        .limit(100L)
        .orderBy("epochMilli", Query.Direction.ASCENDING)
        .get()
        .addOnCompleteListener { task -> emitComments(emitter, task) }
  }

  /**
   * A query that finds no documents still emits Success with an empty list. Every failure
   * becomes Failure, with no cause attached.
   */
  private fun emitComments(emitter: SingleEmitter<CommentsRepository.CommentsResult>, task: Task<*>) {
    if (task.isSuccessful) {
      val documents = task.result!! as Iterable<QueryDocumentSnapshot>
      val comments = arrayListOf<Comment>()

      // Loop through all found comments and add them to a list
      documents.forEach { document ->
        comments.add(
            Comment.fromMap(document.data)
        )
      }

      emitter.onSuccess(CommentsRepository.CommentsResult.Success(comments))
    } else {
      emitter.onSuccess(CommentsRepository.CommentsResult.Failure)
    }
  }

  override fun fetchComments(sessionUid: String, sessionId: String) =
      Single.create<CommentsRepository.CommentsResult> {
        queryComments(sessionUid, sessionId, it)
      }

}
