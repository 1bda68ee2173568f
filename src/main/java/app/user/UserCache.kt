package app.user

import co.telravik.sessions.model.User
import io.reactivex.Observable

/**
 * FirebaseUserClient saves here only after its Firestore task succeeds.
 */
interface UserCache {
    fun observeUser(): Observable<User>

    fun getCachedUser(): User?

    fun observeClearedUser(): Observable<User>

    fun saveUser(user: User)

    fun clearCachedUser()
}
