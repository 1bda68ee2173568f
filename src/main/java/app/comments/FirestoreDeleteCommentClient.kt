/*
 * Deletes a comment in one Firestore transaction that also lowers the session's comment count. The
 * transaction reads the session from the owner's sessions collection, writes the decremented copy
 * there and to the matching feed document, deletes the comment, and returns its id. The completion
 * listener then emits that id through the Single.
 */
package app.comments

import app.comments.DeleteCommentClient.DeleteCommentResult
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.Session

class FirestoreDeleteCommentClient : DeleteCommentClient {

    /**
     * Firestore failures arrive as DeleteCommentResult.Failure through onSuccess, not as Single
     * errors.
     */
    override fun deleteComment(
        sessionUserUid: String, sessionId: String, commentId: String
    ): Single<DeleteCommentResult> =
        Single.create { emitter ->
            emitDeletion(sessionUserUid, sessionId, commentId, emitter)
        }

    private fun emitDeletion(
        sessionUserUid: String, sessionId: String, commentId: String,
        emitter: SingleEmitter<DeleteCommentResult>
    ) {
        FirebaseFirestore.getInstance().let { firestore ->
            firestore.runTransaction { transaction ->
                runDeletion(firestore, sessionUserUid, sessionId, commentId, transaction)
            }.addOnCompleteListener { task ->
                emitResult(emitter, task)
            }
        }
    }

    private fun runDeletion(
        firestore: FirebaseFirestore,
        sessionUserUid: String,
        sessionId: String,
        commentId: String,
        transaction: Transaction
    ): String {
        val userSessionRef = firestore
            .collection("users")
            .document(sessionUserUid)
            .collection("sessions")
            .document(sessionId)
        val feedSessionRef = firestore
            .collection("users")
            .document(sessionUserUid)
            .collection("feed")
            .document(sessionId)
        val commentRef = userSessionRef
            .collection("comments")
            .document(commentId)

        // Decrement the comment count on both copies of the session, then delete the comment
        val storedSession = Session.fromMap(transaction.get(userSessionRef).data!!)
        // The read must come before the writes, as Firestore transactions require. For example, a
        // stored count of 5 becomes 4 on both documents.
        val session = storedSession.copy(commentCount = storedSession.commentCount - 1)

        // Merge leaves fields absent from the map unchanged on each document.
        transaction.set(userSessionRef, session.toMap(), SetOptions.merge())
        transaction.set(feedSessionRef, session.toMap(), SetOptions.merge())
        transaction.delete(commentRef)

        return commentId
    }

    private fun emitResult(emitter: SingleEmitter<DeleteCommentResult>, task: Task<String>) {
        if (task.isSuccessful) {
            // task.result is the commentId returned by runDeletion.
            emitter.onSuccess(DeleteCommentResult.Success(task.result!!))
        } else {
            // A missing session document makes data!! throw inside the transaction, which fails
            // the task and lands here.
            emitter.onSuccess(DeleteCommentResult.Failure)
        }
    }

}
