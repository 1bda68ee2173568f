package app.following

import app.auth.AuthSession
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Single

/**
 * The follow client writes users/{me}/following/{uid}, so the signed-in user follows uid exactly
 * when that document exists.
 */
class IsFollowingClient(
    private val authSession: AuthSession,
    private val isFollowingCache: IsFollowingCache
) {
    /**
     * A read answers from the document and stores the answer in the cache. A failed read answers
     * false and stores nothing.
     */
    fun isFollowing(uid: String): Single<Boolean> =
        Single.create { emitter ->
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(authSession.uid)
                .collection("following")
                .document(uid)
                .get()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val isFollowing = task.result!!.exists()
                        isFollowingCache.put(uid, isFollowing)
                        emitter.onSuccess(isFollowing)
                    } else {
                        emitter.onSuccess(false)
                    }
                }
        }
}
