/*
 * Saves a new session and keeps the user's stats in step. One Firestore batch writes the session
 * to the sessions and feed subcollections under a user document and merges updated stats into that
 * document. The commit runs only when the returned Single is subscribed, and the user cache is
 * refreshed only after it succeeds. Failures arrive as a Failure value, not an error.
 */
package co.telravik.sessions.addsession

import app.auth.AuthSession
import app.user.UserCache
import session.model.Session
import co.telravik.sessions.model.User
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class FirestoreAddSessionClient(
        authClient: AuthSession,
        private val userCache: UserCache
): SessionLoader {

    private val usersCollectionRef: CollectionReference =
        FirebaseFirestore.getInstance().collection("users")
    /**
     * The document id is the auth session's uid read at construction, not the uid of the user
     * passed to saveSession.
     */
    private val userDocumentRef: DocumentReference = usersCollectionRef.document(authClient.uid)
    // Document with a generated id, reserved when the client is created
    private val userSessionDocumentRef: DocumentReference =
        userDocumentRef.collection("sessions").document()

    override fun saveSession(user: User, input: AddSessionInput): Single<SessionLoader.LoadResult> {
        // The id is fixed per instance, so every save from one client writes to the same session
        // and feed documents.
        val sessionId = userSessionDocumentRef.id

        // The picked date and time are read in the device's zone; for example, 09:30 local in a
        // UTC+2 zone is stored as 07:30 UTC epoch millis.
        val startTime = ZonedDateTime.of(input.localDate, input.localTime, ZoneId.systemDefault())

        val session = Session(
            sessionId,
            user.displayName,
            user.uid,
            input.duration,
            ZoneId.systemDefault(),
            startTime.toInstant().toEpochMilli(),
            input.instrument,
            input.notes,
            profilePicUrl = user.profilePicUrl
        )

        val sessionMap = session.toMap()

        // A batch applies all three writes together or none of them.
        val batch = FirebaseFirestore.getInstance().batch()

        // Save to sessions collection
        batch.set(userSessionDocumentRef, sessionMap)

        // Save to feed collection
        val userFeedDocument = userDocumentRef.collection("feed").document(sessionId)
        batch.set(userFeedDocument, sessionMap)

        val updatedUser = user.copy(
            stats = user.stats.addSession(session.localDate, session.duration),
            lastSessionTime = session.epochMilli
        )

        val userMap = updatedUser.toMap()
        // Merge keeps any fields of the user document that the map leaves out.
        batch.set(userDocumentRef, userMap, SetOptions.merge())

        // Nothing is committed until the Single is subscribed.
        return Single.create { commitBatch(batch, updatedUser, it) }
    }

    private fun commitBatch(batch: WriteBatch, updatedUser: User, emitter: SingleEmitter<SessionLoader.LoadResult>) {
        batch
            .commit()
            .addOnCompleteListener { onBatchCommitted(updatedUser, emitter, it) }
    }

    private fun onBatchCommitted(updatedUser: User, emitter: SingleEmitter<SessionLoader.LoadResult>, task: Task<Void?>) {
        if (task.isSuccessful) {
            userCache.saveUser(updatedUser)
            emitter.onSuccess(SessionLoader.LoadResult.Success)
        } else emitter.onSuccess(SessionLoader.LoadResult.Failure)
    }
}
