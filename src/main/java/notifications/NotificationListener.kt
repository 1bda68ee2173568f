package notifications

import android.app.Activity
import app.auth.AuthSession
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import i8.c_2
import o9.b_2
import util.logSessionEvent

/**
 * Listens for newly added notifications in Firestore and exposes them as a stream.
 */
class NotificationListener(private val authClient: AuthSession) {

    private val notificationSubject = c_2.L<Notification>()

    fun getNotifications(): b_2<Notification> = notificationSubject

    /**
     * Starts listening for notifications added within the last minute.
     */
    fun listen(activity: Activity) {
        // The 100 here and the change count of 100 checked below must stay equal.
        FirebaseFirestore.h()
                .d("users")
                .x(authClient.uid)
                .f("notifications")
                .r("epochMilli", Query.Direction.DESCENDING)
                .o(100)
                .d(activity) { snapshot, exception ->
                    // Ignore snapshots with pending local writes and those whose changes fill the whole limit
                    if (snapshot != null && snapshot.g().size != 100 && !snapshot.i().a()) {
                        // At most one notification is pushed per snapshot, from the first matching
                        // change; later matches are dropped.
                        snapshot.g()
                                .asSequence()
                                .filter {
                                    // Age is measured against the device clock: a document stamped
                                    // 59,000 ms ago passes, one stamped 61,000 ms ago does not.
                                    it.c() == DocumentChange.Type.ADDED
                                            && System.currentTimeMillis() - (it.b().d()["epochMilli"] as Long) < 60_000
                                }
                                .firstOrNull()?.let { change ->
                                    val notification = Notification.parse(change.b().d())
                                    logSessionEvent("Got notification! $notification")
                                    // An unknown type is still logged, as null, but is not
                                    // emitted.
                                    notification?.let { notificationSubject.accept(it) }
                                }
                    }
                }
    }
}
