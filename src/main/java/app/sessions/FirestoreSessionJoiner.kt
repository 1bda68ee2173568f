/*
 * Deletes one of the signed-in user's sessions in a single Firestore transaction. The same
 * transaction subtracts the session's date and duration from the user's stats and removes the
 * matching feed entry. The updated user is written to the local cache only after the transaction
 * commits. The outcome is reported as a DeleteResult value, and a failure never surfaces as a
 * Single error.
 */
package app.sessions

import app.auth.AuthSession
import app.user.UserCache
import co.telravik.sessions.model.User
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import io.reactivex.Single
import session.model.Session

class FirestoreSessionJoiner(
    private val authClient: AuthSession,
    private val userCache: UserCache
) : SessionJoiner {
    override fun deleteSession(sessionId: String): Single<SessionJoiner.DeleteResult> {
        return Single.create { emitter ->
            val db = FirebaseFirestore.getInstance()
            // Both documents are read before any write, as Firestore transactions require, and the
            // block's return value becomes task.result.
            db.runTransaction { transaction ->
                val userRef = db.collection("users").document(authClient.uid)
                val user = User.fromMap(transaction.get(userRef).data!!)
                val session = userRef.collection("sessions").document(sessionId)
                val sessionModel = Session.fromMap(transaction.get(session).data!!)
                val updatedUser = user.copy(
                    stats = user.stats.removeSession(
                        sessionModel.localDate,
                        sessionModel.duration
                    )
                )
                // Merge keeps any fields of the stored user document that toMap does not produce.
                transaction.set(userRef, updatedUser.toMap(), SetOptions.merge())
                transaction.delete(session)
                transaction.delete(userRef.collection("feed").document(sessionId))
                updatedUser
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    userCache.saveUser(task.result!!)
                    emitter.onSuccess(SessionJoiner.DeleteResult.Success(sessionId))
                } else {
                    emitter.onSuccess(SessionJoiner.DeleteResult.Failure)
                }
            }
        }
    }
}
