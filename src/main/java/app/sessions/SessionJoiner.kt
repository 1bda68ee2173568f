package app.sessions

import io.reactivex.Single

interface SessionJoiner {
    fun joinSession(sessionId: String): Single<JoinResult>

    /**
     * Failure carries no detail; Success echoes back the requested session id.
     */
    sealed class JoinResult {
        data class Success(val sessionId: String) : JoinResult()
        object Failure : JoinResult()
    }
}
