/*
 * Unfollows one user on behalf of another in one Firestore transaction, exposed as an Rx Single.
 * unfollow defers to runUnfollowTransaction. There, unfollowTransaction reads both user documents
 * and the following entry, lowers the two counters only when that entry exists, and deletes the
 * entries on both sides. onUnfollowComplete then refreshes the user cache, clears the followed
 * mark and emits Success with the unfollowed user. A failed transaction is emitted as Failure
 * rather than as an error.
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

class FirestoreUnfollowClient(private val userCache: UserCache,
                              private val isFollowingCache: IsFollowingCache): UnfollowClient {

    override fun unfollow(currentUserMini: MiniUser,
                          userToUnfollowMini: MiniUser): Single<UnfollowClient.UnfollowResult> {
        // Nothing runs until the Single is subscribed, and each subscription starts its own
        // transaction.
        return Single.create { emitter ->
            runUnfollowTransaction(currentUserMini, userToUnfollowMini, this, emitter)
        }
    }

    private fun runUnfollowTransaction(currentUserMini: MiniUser,
                                       userToUnfollowMini: MiniUser,
                                       client: FirestoreUnfollowClient,
                                       emitter: SingleEmitter<UnfollowClient.UnfollowResult>) {
        val db = FirebaseFirestore.getInstance()
        // Firestore may run this block more than once if the documents it read change before
        // commit, so the block keeps its effects inside the transaction.
        db.runTransaction { transaction ->
            unfollowTransaction(db, currentUserMini, userToUnfollowMini, transaction)
        }.addOnCompleteListener { task ->
            onUnfollowComplete(client, emitter, task)
        }
    }

    private fun unfollowTransaction(db: FirebaseFirestore,
                                    currentUserMini: MiniUser,
                                    userToUnfollowMini: MiniUser,
                                    transaction: Transaction): UnfollowUsers {
        val currentUserRef = db.collection("users").document(currentUserMini.uid)
        val userToUnfollowRef = db.collection("users").document(userToUnfollowMini.uid)
        // The reads come before any write or delete, as Firestore transactions require.
        val currentUserSnapshot = transaction.get(currentUserRef)
        val userToUnfollowSnapshot = transaction.get(userToUnfollowRef)
        // Decrementing only when this entry exists keeps a repeat unfollow from lowering counts
        // twice. For example, followingCount 3 becomes 2 when the entry exists and stays 3
        // otherwise.
        val wasFollowing = transaction.get(currentUserRef.collection("following").document(userToUnfollowMini.uid)).exists()
        // A missing user document leaves data null, so the !! throws, which fails the transaction
        // and ends in Failure.
        val currentUser = User.fromMap(currentUserSnapshot.data!!)
        val unfollowUser = User.fromMap(userToUnfollowSnapshot.data!!)
        /* decrement and set following/followers count */
        val newFollowingCount = currentUser.followingCount - if (wasFollowing) 1 else 0
        val newFollowersCount = unfollowUser.followersCount - if (wasFollowing) 1 else 0
        val newCurrentUser = currentUser.copy(followingCount = newFollowingCount)
        val newUnfollowUser = unfollowUser.copy(followersCount = newFollowersCount)
        /* set new following/followers count */
        transaction.set(currentUserRef, newCurrentUser.toMap(), SetOptions.merge())
        transaction.set(userToUnfollowRef, newUnfollowUser.toMap(), SetOptions.merge())
        /* remove unfollow user from current user following collection*/
        val followingRef = currentUserRef.collection("following").document(unfollowUser.uid)
        // Firestore treats deleting an absent document as success, so a repeat unfollow still
        // commits.
        transaction.delete(followingRef)
        /* remove current user from unfollow user followers collection */
        val followerRef = userToUnfollowRef.collection("followers").document(currentUser.uid)
        transaction.delete(followerRef)
        return UnfollowUsers(newCurrentUser, newUnfollowUser)
    }

    private fun onUnfollowComplete(client: FirestoreUnfollowClient,
                                   emitter: SingleEmitter<UnfollowClient.UnfollowResult>,
                                   task: Task<UnfollowUsers>) {
        if (task.isSuccessful) {
            val unfollowUsers = task.result!!
            // Only the current user is cached, holding its lowered followingCount.
            client.userCache.saveUser(unfollowUsers.currentUser)
            client.isFollowingCache.markUnfollowed(unfollowUsers.unfollowedUser.uid)
            emitter.onSuccess(UnfollowClient.UnfollowResult.Success(unfollowUsers.unfollowedUser))
        } else {
            emitter.onSuccess(UnfollowClient.UnfollowResult.Failure)
        }
    }

    /**
     * Carries both updated users out of the transaction body as its result.
     */
    private data class UnfollowUsers(val currentUser: User, val unfollowedUser: User)
}
