package app.social.followers

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.MiniUser

class FollowersSource : UserListSource {

    override fun fetchUsers(uid: String): Single<UserListSource.UserListResult> =
        Single.create { emitter : SingleEmitter<UserListSource.UserListResult> ->
            queryFollowers(uid, emitter)
        }

    private fun queryFollowers (
        uid: String,
        emitter: SingleEmitter<UserListSource.UserListResult>,
    )
    {
        // The query targets the "followers" collection under the given uid in "users", and the
        // callback always emits exactly one result.
        FirebaseFirestore.getInstance()
            .collection("users")
            .document(uid)
            .collection("followers")
            .limit(200L)
            .get()
            .addOnCompleteListener{ task ->
                this.onFollowersResult(emitter, task)
            }
    }

    private fun onFollowersResult(
        emitter : SingleEmitter<UserListSource.UserListResult>,
        task : Task<out Iterable<QueryDocumentSnapshot>>,
    )
    {
        // Whenever the task fails, Failure is emitted and no error detail reaches the subscriber.
        if (task.isSuccessful) {
            // Each document becomes one MiniUser via fromMap; the !! throws if the result is null
            // even though the task succeeded.
            val followers = task.result!!.map {
                MiniUser.fromMap(it.data)
            }
            emitter.onSuccess(UserListSource.UserListResult.Success(followers))
        }
        else {
            emitter.onSuccess(UserListSource.UserListResult.Failure)
        }
    }

}
