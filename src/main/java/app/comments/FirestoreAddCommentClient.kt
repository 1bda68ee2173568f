/*
 * Adds a comment to a session in one Firestore transaction and reports the outcome as a Single.
 * addComment defers the work until subscription. The transaction reads the session, raises its
 * comment count, and writes the session, its copy in the owner's feed and the new comment.
 * emitAddCommentResult turns the finished task into Success with the written Comment, or into
 * Failure. Only onSuccess is ever called, so any error arrives as Failure with no cause.
 */
package app.comments

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.Session

class FirestoreAddCommentClient : AddCommentClient {

  private fun startAddComment(sessionUid: String, sessionId: String,
      commenterUid: String, commenterName: String, message: String,
      profilePicUrl: String?, emitter: SingleEmitter<AddCommentClient.AddCommentResult>) {
    val firestore = FirebaseFirestore.getInstance()

    // Firestore may rerun this function when documents it read change underneath it; the
    // completion listener fires once with the final outcome.
    firestore.runTransaction { transaction ->
      addCommentTransaction(firestore, sessionUid, sessionId, commenterUid, commenterName,
          message, profilePicUrl, transaction)
    }
        .addOnCompleteListener { task -> emitAddCommentResult(emitter, task) }
  }

  private fun addCommentTransaction(firestore: FirebaseFirestore, sessionUid: String,
      sessionId: String, commenterUid: String, commenterName: String, message: String,
      profilePicUrl: String?, transaction: Transaction) = with(firestore) {
    val sessionDocRef = collection("users").document(sessionUid).collection("sessions").document(sessionId)
    val ownerFeedDocRef = collection("users").document(sessionUid).collection("feed").document(sessionId)
    // document() with no argument makes a fresh id on the client, and the Comment reuses that id.
    val commentRef = sessionDocRef.collection("comments").document()

    // Read session
    val sessionSnapshot = transaction.get(sessionDocRef)

    // Increment Comment Count
    with(Session.fromMap(sessionSnapshot.data!!)) {
      // The new count comes from the value read inside this transaction, so 4 becomes 5. data!!
      // throws if the session document is missing, which fails the task and yields Failure.
      copy(commentCount = commentCount + 1L)
    }.let { updatedSession ->
      val comment = commentRef.id.let { commentId ->
        Comment(commentId, commenterUid, sessionId, commenterName,
            org.threeten.bp.Instant.now().toEpochMilli(), message, profilePicUrl)
      }

      // Update session doc and the feed version
      transaction.set(sessionDocRef, updatedSession.toMap(), SetOptions.merge())
      // The feed copy gets the same merged map, so its count matches the session's.
      transaction.set(ownerFeedDocRef, updatedSession.toMap(), SetOptions.merge())

      // Set comment doc
      transaction.set(commentRef, comment.toMap(), SetOptions.merge())

      // Return the comment
      comment
    }
  }

  private fun emitAddCommentResult(emitter: SingleEmitter<AddCommentClient.AddCommentResult>,
      task: Task<*>) {
    // The task result is the Comment returned by addCommentTransaction, which is why the cast
    // holds.
    if (task.isSuccessful) {
      // Send a success event with the newly created comment
      emitter.onSuccess(AddCommentClient.AddCommentResult.Success(task.result!! as Comment))
    } else {
      emitter.onSuccess(AddCommentClient.AddCommentResult.Failure)
    }
  }

  /**
   * Each subscription runs a new transaction, so subscribing twice adds two comments. commenterUid
   * is the last parameter here but is passed third to startAddComment.
   */
  override fun addComment(sessionUid: String, sessionId: String, commenterName: String,
      profilePicUrl: String?, message: String, commenterUid: String) =
      Single.create<AddCommentClient.AddCommentResult> {
        startAddComment(sessionUid, sessionId, commenterUid, commenterName, message,
            profilePicUrl, it)
      }

}
