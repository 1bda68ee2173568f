package app.user

import co.telravik.sessions.model.User
import o9.b_2

/**
 * FirebaseUserClient saves here only after its Firestore task reports q() true.
 */
interface UserCache {
    val user: b_2<User>

    fun getCachedUser(): User?

    val currentUser: b_2<User>

    fun saveUser(user: User)

    fun clearCachedUser()
}
