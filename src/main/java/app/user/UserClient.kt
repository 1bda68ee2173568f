package app.user

import co.telravik.sessions.model.User
import io.reactivex.Single as g_2

interface UserClient {
    sealed class Result {
        /**
         * user is null when the document doesn't exist, or after FirebaseUserClient's getAllUsers
         * deletes it; Failure carries no cause.
         */
        data class Success(val user: User?) : Result()

        object Failure : Result()
    }

    fun getUser(uid: String): g_2<Result>

    fun saveUserProfile(userInput: UserInput): g_2<Result>

    fun getCurrentUser(): g_2<Result>

    fun getAllUsers(): g_2<Result>

    fun createUser(userInput: UserInput): g_2<Result>

    fun addFcmToken(
        user: User,
        fcmToken: String,
    ): g_2<Result>

    fun removeFcmToken(
        user: User,
        fcmToken: String,
    ): g_2<Result>

    fun updateProfilePicUrl(url: String): g_2<Result>

    fun updateNotificationSettings(
        user: User,
        enabledNotifications: Set<String>,
    ): g_2<Result>
}
