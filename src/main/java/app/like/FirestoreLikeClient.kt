/*
 * Likes or unlikes a user's session in one Firestore transaction and reports the outcome through
 * an RxJava Single. Each call reads the session under users/{uid}/sessions, edits its likes map
 * keyed by the liker's uid, copies the result to the matching users/{uid}/feed document, and adds
 * or deletes a per-liker document in the session's likes subcollection. The Session returned by
 * the transaction becomes Result.Success, and a failed task becomes Result.Failure, so neither
 * Single ends with an error.
 */
package app.like

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import session.model.MiniUser
import session.model.Session
import io.reactivex.Single

class FirestoreLikeClient : LikeClient {
    override fun like(
        currentUser: MiniUser,
        uid: String,
        sessionId: String
    ): Single<LikeClient.Result> {
        return Single.create { emitter ->
            val firestore = FirebaseFirestore.getInstance()
            firestore.runTransaction<Session> { transaction ->
                val userRef = firestore.collection("users").document(uid)
                val sessionRef = userRef.collection("sessions").document(sessionId)
                val feedSessionRef = userRef.collection("feed").document(sessionId)
                // Firestore transactions need all reads before any writes, so the session is
                // fetched before the set calls.
                val sessionSnapshot = transaction.get(sessionRef)
                // `!!` throws when the session document has no data.
                val session = Session.fromMap(sessionSnapshot.data!!)
                val likes = session.likes.toMutableMap()
                // Liking again overwrites the same key, so repeated likes by one user keep a
                // single entry.
                likes[currentUser.uid] = true
                val updatedSession = session.copy(likes = likes)
                // merge writes only the fields in the map and creates the document when it is
                // absent.
                transaction.set(sessionRef, updatedSession.toMap(), SetOptions.merge())
                transaction.set(feedSessionRef, updatedSession.toMap(), SetOptions.merge())
                transaction.set(sessionRef.collection("likes").document(currentUser.uid),
                    currentUser.toMap(),
                    SetOptions.merge())
                updatedSession
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    emitter.onSuccess(LikeClient.Result.Success(task.result!!))
                } else {
                    emitter.onSuccess(LikeClient.Result.Failure)
                }
            }
        }
    }

    override fun unlike(
        currentUser: MiniUser,
        uid: String,
        sessionId: String
    ): Single<LikeClient.Result> {
        return Single.create { emitter ->
            val firestore = FirebaseFirestore.getInstance()
            firestore.runTransaction<Session> { transaction ->
                val userRef = firestore.collection("users").document(uid)
                val sessionRef = userRef.collection("sessions").document(sessionId)
                val feedSessionRef = userRef.collection("feed").document(sessionId)
                val sessionSnapshot = transaction.get(sessionRef)
                val session = Session.fromMap(sessionSnapshot.data!!)
                val likes = session.likes.toMutableMap()
                likes.remove(currentUser.uid)
                val updatedSession = session.copy(likes = likes)
                // update, unlike the merging set in like(), fails when the document is missing, so
                // a missing feed copy fails the whole transaction.
                transaction.update(sessionRef, updatedSession.toMap())
                transaction.update(feedSessionRef, updatedSession.toMap())
                transaction.delete(sessionRef.collection("likes").document(currentUser.uid))
                updatedSession
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    emitter.onSuccess(LikeClient.Result.Success(task.result!!))
                } else {
                    emitter.onSuccess(LikeClient.Result.Failure)
                }
            }
        }
    }
}
