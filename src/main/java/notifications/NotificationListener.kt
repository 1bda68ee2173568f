/*
 * Pushes newly added notifications for the user to subscribers in real time. startListening
 * attaches a snapshot listener on the newest 100 notifications, tied to the activity so it
 * detaches when the activity stops. Each qualifying snapshot emits at most one parsed Notification
 * into a relay, which notifications exposes. Subscribers see only items emitted after they
 * subscribe.
 */
package notifications

import android.app.Activity
import app.auth.AuthSession
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import app.util.logSessionEvent
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/**
 * Listens for newly added notifications in Firestore and exposes them as a stream.
 */
class NotificationListener(private val authClient: AuthSession) {

    /**
     * A relay has no terminal events, so the stream keeps delivering across snapshots.
     */
    private val notificationSubject = PublishRelay.create<Notification>()

    val notifications: Observable<Notification> get() = notificationSubject

    /**
     * Starts listening for notifications added within the last minute.
     */
    fun startListening(activity: Activity) {
        FirebaseFirestore.getInstance()
                .collection("users")
                .document(authClient.uid)
                .collection("notifications")
                .orderBy("epochMilli", Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(activity) { snapshot, exception ->
                    // Ignore snapshots with pending local writes and those whose changes fill the whole limit
                    if (snapshot != null && snapshot.documentChanges.size != 100 && !snapshot.metadata.hasPendingWrites()) {
                        // The first snapshot reports existing documents as ADDED, and the
                        // 60-second window keeps old ones out. For example, a notification stamped
                        // 30 000 ms ago passes, while one stamped 90 000 ms ago is skipped. Only
                        // the first match is used, so two new notifications arriving in one
                        // snapshot produce one emission.
                        snapshot.documentChanges
                                .asSequence()
                                .filter {
                                    it.type == DocumentChange.Type.ADDED
                                            && System.currentTimeMillis() - (it.document.data["epochMilli"] as Long) < 60_000
                                }
                                .firstOrNull()?.let { change ->
                                    val notification = Notification.parse(change.document.data)
                                    logSessionEvent("Got notification! $notification")
                                    // A notification of unknown type is still logged but is not
                                    // emitted.
                                    notification?.let { notificationSubject.accept(it) }
                                }
                    }
                }
    }
}
