package app.user

import co.telravik.sessions.model.User
import io.reactivex.Observable as b_2

/**
 * FirebaseUserClient saves here only after its Firestore task succeeds.
 */
interface UserCache {
    fun observeUser(): b_2<User>

    fun getCachedUser(): User?

    fun observeCurrentUser(): b_2<User>

    fun saveUser(user: User)

    fun clearCachedUser()
}
