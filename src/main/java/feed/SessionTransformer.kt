package feed

import app.sessions.SessionJoiner
import o9.b_2
import o9.c_2
import o9.d_2

class SessionTransformer(private val client: SessionJoiner) :
        d_2<String, SessionAction> {

    override fun a(upstream: b_2<String>): c_2<SessionAction> =
            upstream.j { client.joinSession(it).m() }.r {

                // Success removes only the joined session, while any failure clears all sessions.
                when (it) {

                    is SessionJoiner.JoinResult.JoinSuccess ->
                        SessionAction.RemoveSession(it.sessionId)

                    SessionJoiner.JoinResult.JoinFailure ->
                        SessionAction.ClearSessions
                }
            }
}
