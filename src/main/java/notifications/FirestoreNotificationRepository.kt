package notifications

import app.auth.AuthSession
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import o9.g_2
import o9.h_2

/**
 * Interfaces with Firestore to get a User's notifications feed
 */
class FirestoreNotificationRepository(private val authClient: AuthSession) : NotificationsClient {

    override fun state(): g_2<NotificationsClient.State> =
            g_2.c { emitter -> listen(emitter) }

    private fun listen(emitter: h_2<NotificationsClient.State>) {
        FirebaseFirestore.h()
                .d("users")
                .x(authClient.uid)
                .f("notifications")
                .r("epochMilli", Query.Direction.DESCENDING)
                .o(50L)
                .h()
                .d { task -> onQueryComplete(emitter, task) }
    }

    private fun onQueryComplete(emitter: h_2<NotificationsClient.State>,
                                task: Task<QuerySnapshot>) {
        // On failure only the Failure state is emitted; the task's exception is not passed on.
        if (task.q())
            // Documents with an unrecognised type are dropped by filterNotNull, while one missing
            // a required field makes parse throw here.
            emitter.a(
                    NotificationsClient.State.Success(
                            task.m()!!
                                    .map { it.d() }
                                    .map { Notification.parse(it) }
                                    .filterNotNull()))
        else
            emitter.a(NotificationsClient.State.Failure)
    }
}
