/*
 * Reads and writes user documents in the Firestore "users" collection, keyed by uid, and keeps
 * userCache in step with the signed-in user. Each method wraps one Firestore task in
 * Single.create, and its completion listener emits Success or Failure through onSuccess, so
 * Firestore failures reach subscribers as Result.Failure rather than as errors. Methods for the
 * signed-in user take the document id from authClient.uid, while the token and notification
 * methods use the uid of the user passed in. saveUserProfile and updateProfilePicUrl build the new
 * user from the cached one, so a user must already be cached when they are called.
 */
package app.user

import app.auth.AuthSession
import co.telravik.sessions.model.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import io.reactivex.Single

class FirebaseUserClient(
    private val authClient: AuthSession,
    private val userCache: UserCache,
) : UserClient {
    /**
     * Reads any user's document and leaves userCache alone, unlike getCurrentUser.
     */
    override fun getUser(uid: String): Single<UserClient.Result> =
        Single.create { emitter ->
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(uid)
                .get()
                .addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // task.result is non-null once the task has succeeded, and data is
                            // non-null once exists() is true, which is what the !! here and two
                            // lines down rely on.
                            val result = task.result!!
                            if (result.exists()) {
                                val user = User.fromMap(result.data!!)
                                emitter.onSuccess(UserClient.Result.Success(user))
                            } else {
                                emitter.onSuccess(UserClient.Result.Success(null))
                            }
                        } else {
                            emitter.onSuccess(UserClient.Result.Failure)
                        }
                    },
                )
        }

    /**
     * Merges userInput's map into the signed-in user's document, so stored fields missing from the
     * map keep their values, and returns the cached user with the four profile fields replaced.
     */
    override fun saveUserProfile(userInput: UserInput): Single<UserClient.Result> {
        val firestore = FirebaseFirestore.getInstance()
        val usersCollection = firestore.collection("users")
        val batch = firestore.batch()

        val userDocRef = usersCollection.document(authClient.uid)
        batch.set(userDocRef, userInput.toMap(), SetOptions.merge())

        // Read when saveUserProfile is called, not when the Single is subscribed; with nothing
        // cached the !! throws here.
        val cachedUser = userCache.getCachedUser()!!
        val newUser =
            cachedUser.copy(
                displayName = userInput.displayName,
                location = userInput.location,
                instrument = userInput.instrument,
                bio = userInput.bio,
            )

        // The commit starts only on subscription; by then the batch and newUser are already fixed.
        return Single.create { emitter ->
            batch.commit()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The cache changes only after the commit succeeds; on the else
                        // branch it keeps the old user.
                        userCache.saveUser(newUser)
                        emitter.onSuccess(UserClient.Result.Success(newUser))
                    } else {
                        emitter.onSuccess(UserClient.Result.Failure)
                    }
                }
        }
    }

    /**
     * The document reference comes from authClient.uid at call time; a successful read of an
     * existing document also replaces the cached user.
     */
    override fun getCurrentUser(): Single<UserClient.Result> {
        val currentUserDoc =
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(authClient.uid)
        return Single
            .create { emitter ->
                currentUserDoc.get()
                    .addOnCompleteListener(
                        OnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val result = task.result!!
                                if (result.exists()) {
                                    val user = User.fromMap(result.data!!)
                                    userCache.saveUser(user)
                                    emitter.onSuccess(UserClient.Result.Success(user))
                                } else {
                                    emitter.onSuccess(UserClient.Result.Success(null))
                                }
                            } else {
                                emitter.onSuccess(UserClient.Result.Failure)
                            }
                        },
                    )
            }
    }

    // Deletes the signed-in user's document and clears the cached user.
    override fun deleteCurrentUser(): Single<UserClient.Result> =
        Single.create { emitter ->
            val userDoc =
                FirebaseFirestore.getInstance()
                    .collection("users")
                    .document(authClient.uid)
            userDoc.delete()
                .addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Cleared only after the delete succeeds, so a failed delete
                            // keeps the cached user.
                            userCache.clearCachedUser()
                            emitter.onSuccess(UserClient.Result.Success(null))
                        } else {
                            emitter.onSuccess(UserClient.Result.Failure)
                        }
                    },
                )
        }

    /**
     * Builds the user from authClient.uid and userInput, leaving the other User fields at their
     * defaults, then writes it with set and no merge, so stored fields absent from toMap are
     * dropped from the document.
     */
    override fun createUser(userInput: UserInput): Single<UserClient.Result> {
        val newUser =
            User(
                authClient.uid,
                displayName = userInput.displayName,
                location = userInput.location,
                instrument = userInput.instrument,
                bio = userInput.bio,
            )

        return Single.create { emitter ->
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(authClient.uid)
                .set(newUser.toMap())
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        userCache.saveUser(newUser)
                        emitter.onSuccess(UserClient.Result.Success(newUser))
                    } else {
                        emitter.onSuccess(UserClient.Result.Failure)
                    }
                }
        }
    }

    /**
     * Appends fcmToken to a copy of the passed user's tokens and writes the whole list to
     * fcmTokens; for example, [a] plus b writes [a, b]. The base list comes from the user
     * argument, not from userCache or the stored document.
     */
    override fun addFcmToken(
        user: User,
        fcmToken: String,
    ): Single<UserClient.Result> {
        val firestore = FirebaseFirestore.getInstance()
        val usersCollection = firestore.collection("users")
        val userDoc = usersCollection.document(user.uid)
        val tokenList =
            user.fcmTokens
                .toMutableList()
                .apply { add(fcmToken) }
        val updatedUser = user.copy(fcmTokens = tokenList)

        return Single.create { emitter ->
            userDoc.update("fcmTokens", tokenList)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        userCache.saveUser(updatedUser)
                        emitter.onSuccess(UserClient.Result.Success(updatedUser))
                    } else {
                        emitter.onSuccess(UserClient.Result.Failure)
                    }
                }
        }
    }

    /**
     * remove drops only the first matching entry, and a token that is not in the list leaves it
     * unchanged, yet the list is still written; for example, [a, b, a] minus a writes [b, a].
     */
    override fun removeFcmToken(
        user: User,
        fcmToken: String,
    ): Single<UserClient.Result> {
        val firestore = FirebaseFirestore.getInstance()
        val usersCollection = firestore.collection("users")
        val userDoc = usersCollection.document(user.uid)
        val tokenList =
            user.fcmTokens
                .toMutableList()
                .apply { remove(fcmToken) }
        val updatedUser = user.copy(fcmTokens = tokenList)

        return Single.create { emitter ->
            userDoc.update("fcmTokens", tokenList)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        emitter.onSuccess(UserClient.Result.Success(updatedUser))
                    } else {
                        emitter.onSuccess(UserClient.Result.Failure)
                    }
                }
        }
    }

    /**
     * Merges only profilePicUrl into the signed-in user's document, so other stored fields stay as
     * they are. The returned user is the cached one with the new URL, and the !! below needs a
     * cached user at call time.
     */
    override fun updateProfilePicUrl(url: String): Single<UserClient.Result> {
        val firestore = FirebaseFirestore.getInstance()
        val usersCollection = firestore.collection("users")
        val batch = firestore.batch()

        val update = mapOf("profilePicUrl" to url)
        val userDocRef = usersCollection.document(authClient.uid)
        batch.set(userDocRef, update, SetOptions.merge())

        val newUser =
            userCache
                .getCachedUser()!!
                .copy(profilePicUrl = url)

        return Single.create { emitter ->
            batch.commit()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        userCache.saveUser(newUser)
                        emitter.onSuccess(UserClient.Result.Success(newUser))
                    } else {
                        emitter.onSuccess(UserClient.Result.Failure)
                    }
                }
        }
    }

    /**
     * Replaces the whole enabledNotifications field with the set's elements as a list in iteration
     * order, for example {a, b} writes [a, b]. update leaves the document's other fields
     * untouched, and the returned user keeps the Set.
     */
    override fun updateNotificationSettings(
        user: User,
        enabledNotifications: Set<String>,
    ): Single<UserClient.Result> {
        val userDoc =
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(user.uid)
        val newUser = user.copy(enabledNotifications = enabledNotifications)

        return Single.create { emitter ->
            userDoc.update("enabledNotifications", enabledNotifications.toList())
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        userCache.saveUser(newUser)
                        emitter.onSuccess(UserClient.Result.Success(newUser))
                    } else {
                        emitter.onSuccess(UserClient.Result.Failure)
                    }
                }
        }
    }
}
