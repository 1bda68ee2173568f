package app.social.following

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.b0_2
import o4.j_2
import o9.g_2
import o9.h_2
import session.model.MiniUser

class FollowingSource : FollowingListSource {

    override fun fetchUsers(uid: String): g_2<FollowingListSource.FollowingListResult> =
        g_2.c { emitter : h_2<FollowingListSource.FollowingListResult> ->
            queryFollowing(uid, emitter)
        }

    private fun queryFollowing (
        uid: String,
        emitter: h_2<FollowingListSource.FollowingListResult>,
    )
    {
        // The query targets the "following" collection under the given uid in "users", and the
        // callback always emits exactly one result.
        FirebaseFirestore.h()
            .d("users")
            .x(uid)
            .f("following")
            .o(200L)
            .h()
            .d{ task ->
                this.onFollowingResult(emitter, task)
            }
    }

    private fun onFollowingResult(
        emitter : h_2<FollowingListSource.FollowingListResult>,
        task : j_2<out Iterable<b0_2>>,
    )
    {
        // Whenever q() is false, Failure is emitted and no error detail reaches the subscriber.
        if (task.q()) {
            // Each document becomes one MiniUser via fromMap; the !! throws if m() is null even
            // though q() held.
            val following = task.m()!!.map {
                MiniUser.Companion.fromMap(it.d())
            }
            emitter.a(FollowingListSource.FollowingListResult.Success(following))
        }
        else {
            emitter.a(FollowingListSource.FollowingListResult.Failure)
        }
    }

}
