/*
 * Declares session deletion, which reports either the deleted session's id or a bare Failure.
 */
package app.sessions

import io.reactivex.Single

interface SessionJoiner {
    fun deleteSession(sessionId: String): Single<DeleteResult>

    sealed class DeleteResult {
        data class Success(val sessionId: String) : DeleteResult()
        object Failure : DeleteResult()
    }
}
