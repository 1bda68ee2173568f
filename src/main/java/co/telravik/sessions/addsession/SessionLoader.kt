/*
 * Saves a user's session input and reports success or failure as one RxJava emission.
 */
package co.telravik.sessions.addsession

import co.telravik.sessions.model.User
import io.reactivex.Single

interface SessionLoader {
    sealed class LoadResult {
        object Success : LoadResult()
        object Failure : LoadResult()
    }

    fun saveSession(user: User, addSessionInput: AddSessionInput): Single<LoadResult>
}
