/*
 * Turns a stream of session ids into delete requests and maps each result to a feed action:
 * RemoveSession with the id on success, ClearSessions on failure.
 */
package feed

import app.sessions.SessionJoiner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class SessionTransformer(private val client: SessionJoiner) :
        ObservableTransformer<String, SessionAction> {

    override fun apply(upstream: Observable<String>): ObservableSource<SessionAction> =
            upstream.flatMap { client.deleteSession(it).toObservable() }.map {

                // Success removes only the deleted session, while any failure shows an error.
                when (it) {

                    is SessionJoiner.DeleteResult.Success ->
                        SessionAction.RemoveSession(it.sessionId)

                    SessionJoiner.DeleteResult.Failure ->
                        SessionAction.ClearSessions
                }
            }
}
