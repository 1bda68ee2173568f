/*
 * Follows one user on behalf of another in one Firestore transaction, exposed as an Rx Single.
 * follow defers to runFollowTransaction. There, followTransaction reads both user documents and
 * the following entry, raises the two counters only if that entry is absent, and writes the
 * counters plus a summary document on each side. onFollowComplete then updates both caches and
 * emits Success with the followed user. When the transaction fails it emits Failure rather than an
 * error.
 */
package follow

import co.telravik.sessions.model.User
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import app.user.UserCache
import app.following.IsFollowingCache
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import session.model.MiniUser

class FirestoreFollowClient(private val userCache: UserCache,
                            private val isFollowingCache: IsFollowingCache): FollowClient {

    override fun follow(currentUserMini: MiniUser, userToFollowMini: MiniUser): Single<FollowClient.Result> {
        return Single.create { emitter ->
            runFollowTransaction(currentUserMini, userToFollowMini, this, emitter)
        }
    }

    private fun runFollowTransaction(currentUserMini: MiniUser,
                                     userToFollowMini: MiniUser,
                                     client: FirestoreFollowClient,
                                     emitter: SingleEmitter<FollowClient.Result>) {
        val db = FirebaseFirestore.getInstance()
        // Firestore may run this block more than once if the documents it read change before
        // commit, so the block keeps its effects inside the transaction and returns its result as
        // a value.
        db.runTransaction { transaction ->
            followTransaction(db, currentUserMini, userToFollowMini, transaction)
        }.addOnCompleteListener { task ->
            onFollowComplete(client, emitter, task)
        }
    }

    private fun followTransaction(db: FirebaseFirestore,
                                  currentUserMini: MiniUser,
                                  userToFollowMini: MiniUser,
                                  transaction: Transaction): FollowUsers {
        val currentUserRef = db.collection("users").document(currentUserMini.uid)
        val userToFollowRef = db.collection("users").document(userToFollowMini.uid)
        // The reads come before any write, as Firestore transactions require.
        val currentUserSnapshot = transaction.get(currentUserRef)
        val userToFollowSnapshot = transaction.get(userToFollowRef)
        val alreadyFollowing = transaction.get(currentUserRef.collection("following").document(userToFollowMini.uid)).exists()
        // A missing user document leaves data null, so the !! throws, which fails the transaction
        // and ends in Failure.
        val currentUser = User.fromMap(currentUserSnapshot.data!!)
        val userToFollow = User.fromMap(userToFollowSnapshot.data!!)
        /* increment and set following/followers count */
        val newFollowingCount = currentUser.followingCount + if (alreadyFollowing) 0 else 1
        val newFollowersCount = userToFollow.followersCount + if (alreadyFollowing) 0 else 1
        val newCurrentUser = currentUser.copy(followingCount = newFollowingCount)
        val newUserToFollow = userToFollow.copy(followersCount = newFollowersCount)
        /* set new following/followers count */
        transaction.set(currentUserRef, newCurrentUser.toMap(), SetOptions.merge())
        transaction.set(userToFollowRef, newUserToFollow.toMap(), SetOptions.merge())
        /* add user to follow to current user following collection */
        val followingSubRef = currentUserRef.collection("following").document(userToFollow.uid)
        // Merge keeps any other fields already on the summary document, and a repeat follow
        // refreshes the stored summary.
        transaction.set(followingSubRef, userToFollow.toSummary().toMap(), SetOptions.merge())
        /* add current user to user to follow followers collection */
        val followerSubRef = userToFollowRef.collection("followers").document(currentUser.uid)
        transaction.set(followerSubRef, currentUser.toSummary().toMap(), SetOptions.merge())
        return FollowUsers(newCurrentUser, newUserToFollow)
    }

    private fun onFollowComplete(client: FirestoreFollowClient,
                                 emitter: SingleEmitter<FollowClient.Result>,
                                 task: Task<FollowUsers>) {
        if (task.isSuccessful) {
            // The caches are updated only after the commit succeeds, so they reflect only a follow
            // that was stored.
            val followUsers = task.result!!
            client.userCache.saveUser(followUsers.currentUser)
            client.isFollowingCache.markFollowed(followUsers.followedUser.uid)
            emitter.onSuccess(FollowClient.Result.Success(followUsers.followedUser))
        } else {
            emitter.onSuccess(FollowClient.Result.Failure)
        }
    }

    /**
     * Carries both updated users out of the transaction body as its result.
     */
    private data class FollowUsers(val currentUser: User, val followedUser: User)
}
