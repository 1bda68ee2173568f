package app.social.followers

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.b0_2
import o4.j_2
import o9.g_2
import o9.h_2
import session.model.MiniUser

class FollowersSource : UserListSource {

    override fun fetchUsers(uid: String): g_2<UserListSource.UserListResult> =
        g_2.c { emitter : h_2<UserListSource.UserListResult> ->
            queryFollowers(uid, emitter)
        }

    private fun queryFollowers (
        uid: String,
        emitter: h_2<UserListSource.UserListResult>,
    )
    {
        // The query targets the "followers" collection under the given uid in "users", and the
        // callback always emits exactly one result.
        FirebaseFirestore.h()
            .d("users")
            .x(uid)
            .f("followers")
            .o(200L)
            .h()
            .d{ task ->
                this.onFollowersResult(emitter, task)
            }
    }

    private fun onFollowersResult(
        emitter : h_2<UserListSource.UserListResult>,
        task : j_2<out Iterable<b0_2>>,
    )
    {
        // Whenever q() is false, Failure is emitted and no error detail reaches the subscriber.
        if (task.q()) {
            // Each document becomes one MiniUser via fromMap; the !! throws if m() is null even
            // though q() held.
            val followers = task.m()!!.map {
                MiniUser.Companion.fromMap(it.d())
            }
            emitter.a(UserListSource.UserListResult.Success(followers))
        }
        else {
            emitter.a(UserListSource.UserListResult.Failure)
        }
    }

}
