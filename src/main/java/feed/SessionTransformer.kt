package feed

import app.sessions.SessionJoiner
import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2

class SessionTransformer(private val client: SessionJoiner) :
        d_2<String, SessionAction> {

    override fun apply(upstream: b_2<String>): c_2<SessionAction> =
            upstream.flatMap { client.joinSession(it).toObservable() }.map {

                // Success removes only the joined session, while any failure clears all sessions.
                when (it) {

                    is SessionJoiner.JoinResult.Success ->
                        SessionAction.RemoveSession(it.sessionId)

                    SessionJoiner.JoinResult.Failure ->
                        SessionAction.ClearSessions
                }
            }
}
