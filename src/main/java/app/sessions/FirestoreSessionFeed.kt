/*
 * Loads one page of sessions from a Firestore subcollection under a user's document, newest first
 * by epochMilli, and wraps the outcome as a FeedResult in an RxJava Single. Both public methods go
 * through the same private query and differ only in the uid and subcollection they read: the
 * user's "sessions" or the signed-in user's "feed". A failed query is emitted as a Failure value,
 * not as a Single error.
 */
package app.sessions

import app.auth.AuthSession
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import io.reactivex.Single
import session.model.Session

class FirestoreSessionFeed(private val authClient: AuthSession) : SessionFeedSource {
    private fun querySessions(
        uid: String,
        appendAfter: Long?,
        limit: Long,
        collection: String
    ): Single<SessionFeedSource.FeedResult> {
        return Single.create { emitter ->
            var query = FirebaseFirestore.getInstance()
                .collection("users")
                .document(uid)
                .collection(collection)
                .orderBy("epochMilli", Query.Direction.DESCENDING)
                .limit(limit)
            // With descending order, startAfter skips documents at or above the cursor, so passing
            // the last shown epochMilli, say 1000, returns the next page below 1000.
            if (appendAfter != null) {
                query = query.startAfter(appendAfter)
            }
            query.get().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val sessions = task.result!!.map { doc ->
                        Session.fromMap(doc.data)
                    }
                    emitter.onSuccess(
                        SessionFeedSource.FeedResult.Success(
                            sessions,
                            appendAfter
                        )
                    )
                } else {
                    emitter.onSuccess(SessionFeedSource.FeedResult.Failure)
                }
            }
        }
    }

    override fun getSessionsForUser(
        uid: String,
        appendAfter: Long?,
        limit: Long
    ): Single<SessionFeedSource.FeedResult> {
        return querySessions(uid, appendAfter, limit, "sessions")
    }

    override fun getFeed(
        appendAfter: Long?,
        limit: Long
    ): Single<SessionFeedSource.FeedResult> {
        return querySessions(authClient.uid, appendAfter, limit, "feed")
    }
}
