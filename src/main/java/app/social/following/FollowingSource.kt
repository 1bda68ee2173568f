package app.social.following

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.MiniUser

class FollowingSource : FollowingListSource {

    override fun fetchUsers(uid: String): Single<FollowingListSource.FollowingListResult> =
        Single.create { emitter : SingleEmitter<FollowingListSource.FollowingListResult> ->
            queryFollowing(uid, emitter)
        }

    private fun queryFollowing (
        uid: String,
        emitter: SingleEmitter<FollowingListSource.FollowingListResult>,
    )
    {
        // The query targets the "following" collection under the given uid in "users", and the
        // callback always emits exactly one result.
        FirebaseFirestore.getInstance()
            .collection("users")
            .document(uid)
            .collection("following")
            .limit(200L)
            .get()
            .addOnCompleteListener{ task ->
                this.onFollowingResult(emitter, task)
            }
    }

    private fun onFollowingResult(
        emitter : SingleEmitter<FollowingListSource.FollowingListResult>,
        task : Task<out Iterable<QueryDocumentSnapshot>>,
    )
    {
        // Whenever the task fails, Failure is emitted and no error detail reaches the subscriber.
        if (task.isSuccessful) {
            // Each document becomes one MiniUser via fromMap; the !! throws if the result is null
            // even though the task succeeded.
            val following = task.result!!.map {
                MiniUser.fromMap(it.data)
            }
            emitter.onSuccess(FollowingListSource.FollowingListResult.Success(following))
        }
        else {
            emitter.onSuccess(FollowingListSource.FollowingListResult.Failure)
        }
    }

}
