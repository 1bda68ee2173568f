/*
 * Reads the user's notifications once from Firestore and delivers them as a single State value.
 * state() wraps a one-shot query in a Single, and the query's completion listener turns the result
 * into Success with the parsed notifications, or into Failure. A failed query never reaches
 * onError; it arrives as a Failure value.
 */
package notifications

import app.auth.AuthSession
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Interfaces with Firestore to get a User's notifications feed
 */
class FirestoreNotificationRepository(private val authClient: AuthSession) : NotificationsClient {

    override fun state(): Single<NotificationsClient.State> =
            Single.create { emitter -> listen(emitter) }

    private fun listen(emitter: SingleEmitter<NotificationsClient.State>) {
        // Returns up to 50 documents, newest first by epochMilli; because listen runs inside
        // Single.create, each subscription to state() starts a fresh query.
        FirebaseFirestore.getInstance()
                .collection("users")
                .document(authClient.uid)
                .collection("notifications")
                .orderBy("epochMilli", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener { task -> onQueryComplete(emitter, task) }
    }

    private fun onQueryComplete(emitter: SingleEmitter<NotificationsClient.State>,
                                task: Task<QuerySnapshot>) {
        if (task.isSuccessful)
            // Documents with an unrecognised type parse to null and are dropped by filterNotNull,
            // so the list can be shorter than the fetched count.
            emitter.onSuccess(
                    NotificationsClient.State.Success(
                            task.result!!
                                    .map { it.data }
                                    .map { Notification.parse(it) }
                                    .filterNotNull()))
        else
            emitter.onSuccess(NotificationsClient.State.Failure)
    }
}
