package app.sessions

import io.reactivex.Single as g_2

interface SessionJoiner {
    fun joinSession(sessionId: String): g_2<JoinResult>

    /**
     * Failure carries no detail; Success echoes back the requested session id.
     */
    sealed class JoinResult {
        data class Success(val sessionId: String) : JoinResult()
        object Failure : JoinResult()
    }
}
