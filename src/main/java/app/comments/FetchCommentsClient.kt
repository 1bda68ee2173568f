package app.comments

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QueryDocumentSnapshot
import o4.j_2
import o9.g_2
import o9.h_2

class FetchCommentsClient : CommentsRepository {

  private fun queryComments(uid: String, sessionId: String,
      emitter: h_2<CommentsRepository.CommentsResult>) {
    // Ascending epochMilli puts the oldest comment first, which matches new comments being
    // appended at the end of the list.
    FirebaseFirestore.getInstance()
        .collection("users").document(uid)
        .collection("sessions")
        .document(sessionId).collection("comments")
        .o(100L)
        .orderBy("epochMilli", Query.Direction.ASCENDING)
        .get()
        .d { task -> emitComments(emitter, task) }
  }

  /**
   * A query that finds no documents still emits CommentsSuccess with an empty list. Every failure
   * becomes CommentsFailure, with no cause attached.
   */
  private fun emitComments(emitter: h_2<CommentsRepository.CommentsResult>, task: j_2<*>) {
    if (task.q()) {
      val documents = task.m()!! as Iterable<QueryDocumentSnapshot>
      val comments = arrayListOf<Comment>()

      // Loop through all found comments and add them to a list
      documents.forEach { document ->
        comments.add(
            Comment.fromMap(document.data)
        )
      }

      emitter.a(CommentsRepository.CommentsResult.CommentsSuccess(comments))
    } else {
      emitter.a(CommentsRepository.CommentsResult.CommentsFailure)
    }
  }

  override fun fetchComments(uid: String, sessionId: String) =
      g_2.c<CommentsRepository.CommentsResult> {
        queryComments(uid, sessionId, it)
      }

}
