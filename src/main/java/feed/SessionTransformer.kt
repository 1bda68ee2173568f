package feed

import app.sessions.SessionJoiner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class SessionTransformer(private val client: SessionJoiner) :
        ObservableTransformer<String, SessionAction> {

    override fun apply(upstream: Observable<String>): ObservableSource<SessionAction> =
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
