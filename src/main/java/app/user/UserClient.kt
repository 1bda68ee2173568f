/*
 * Declares the user operations a backend provides, each of which answers once through a Single
 * with a Result. Result is either Success, whose user may be null, or Failure. The mappers in this
 * package turn Success(null) into a repository Failure.
 */
package app.user

import co.telravik.sessions.model.User
import io.reactivex.Single

interface UserClient {
    sealed class Result {
        /**
         * user is null when the document doesn't exist, or after FirebaseUserClient's deleteCurrentUser
         * deletes it; Failure carries no cause.
         */
        data class Success(val user: User?) : Result()

        object Failure : Result()
    }

    fun getUser(uid: String): Single<Result>

    fun saveUserProfile(userInput: UserInput): Single<Result>

    fun getCurrentUser(): Single<Result>

    fun deleteCurrentUser(): Single<Result>

    fun createUser(userInput: UserInput): Single<Result>

    fun addFcmToken(
        user: User,
        fcmToken: String,
    ): Single<Result>

    fun removeFcmToken(
        user: User,
        fcmToken: String,
    ): Single<Result>

    fun updateProfilePicUrl(url: String): Single<Result>

    fun updateNotificationSettings(
        user: User,
        enabledNotifications: Set<String>,
    ): Single<Result>
}
