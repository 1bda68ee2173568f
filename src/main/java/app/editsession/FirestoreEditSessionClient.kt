/*
 * Edits a stored session in Firestore inside one transaction and reports the outcome as a Single.
 * editSession wraps runEditTransaction in Single.create. The transaction reads the old session
 * under the user document, rebuilds it with the new date, time, duration, instrument and notes,
 * adjusts the user's stats, and writes the user, session and feed entry. On completion, the
 * returned user is cached and Success is emitted. A failed task emits Failure instead of an error.
 */
package app.editsession

import app.auth.AuthSession
import app.editsession.EditSessionClient.EditSessionResult
import app.user.UserCache
import co.telravik.sessions.model.User
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.EditSessionModel
import session.model.Session
import org.threeten.bp.ZonedDateTime

class FirestoreEditSessionClient(authClient: AuthSession,
                                 private val userCache: UserCache) : EditSessionClient {
    /**
     * Fixed at construction from authClient.uid, so every edit goes under that user's document.
     */
    private val userDocument = FirebaseFirestore.getInstance().collection("users").document(authClient.uid)

    override fun editSession(user: User, editSessionModel: EditSessionModel): Single<EditSessionResult> = Single.create { emitter ->
        runEditTransaction(editSessionModel, user, emitter)
    }

    private fun runEditTransaction(editSessionModel: EditSessionModel, user: User, emitter: SingleEmitter<EditSessionResult>) {
        val firestore = FirebaseFirestore.getInstance()
        // Firestore may run the transaction function more than once when data changes
        // concurrently, so every read and write in it goes through transaction.
        firestore.runTransaction { transaction -> applyEditTransaction(editSessionModel, user, transaction) }
            .addOnCompleteListener { task -> onTransactionComplete(emitter, task) }
    }

    private fun applyEditTransaction(editSessionModel: EditSessionModel, user: User, transaction: Transaction): User {
        val sessionRef = userDocument.collection("sessions").document(editSessionModel.sessionId)
        val sessionSnapshot = transaction.get(sessionRef)
        // The !! throws when the session document has no data, which fails the transaction and so
        // yields Failure.
        val oldSession = Session.fromMap(sessionSnapshot.data!!)

        // Combine the new date and time in the old session's time zone
        val newSessionLocalTime = editSessionModel.localTime
        val newSessionLocalDate = editSessionModel.localDate
        // Keeping the old zone means a new time of 09:00 is read as 09:00 in the session's
        // original zone, and epochMilli is computed from that instant.
        val newSessionTimeZone = oldSession.timeZone

        val newSessionDateTime = ZonedDateTime.of(newSessionLocalDate, newSessionLocalTime, newSessionTimeZone)

        // Update the session
        val newSession = oldSession.copy(epochMilli = newSessionDateTime.toInstant().toEpochMilli(),
            duration = editSessionModel.duration,
            instrument = editSessionModel.instrument,
            notes = editSessionModel.notes)

        // Remove the old session from the totals and add the new one in.
        val updatedUser = user.copy(stats = user.stats
            .removeSession(oldSession.localDate, oldSession.duration)
            .addSession(newSession.localDate, newSession.duration)
        )

        // Write them all at once
        transaction.set(userDocument, updatedUser.toMap(), SetOptions.merge())
        transaction.set(sessionRef, newSession.toMap(), SetOptions.merge())
        // The feed entry is keyed by the old session's id and receives the same merged session map
        // as the session document.
        val feedRef = userDocument.collection("feed").document(oldSession.id)
        transaction.set(feedRef, newSession.toMap(), SetOptions.merge())

        // This user becomes task.result in onTransactionComplete.
        return updatedUser
    }

    /**
     * The cache is written only after a successful commit, so it never holds stats from a
     * transaction that failed.
     */
    private fun onTransactionComplete(emitter: SingleEmitter<EditSessionResult>, task: Task<User>) {
        if (task.isSuccessful) {
            // Cache the user update
            userCache.saveUser(task.result!!)
            emitter.onSuccess(EditSessionResult.Success)
        } else {
            emitter.onSuccess(EditSessionResult.Failure)
        }
    }
}
