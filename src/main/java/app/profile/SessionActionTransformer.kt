package app.profile

import app.sessions.SessionJoiner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Turns session ids into join attempts. A successful join removes that session from the list, and
 * a failed one yields Empty.
 */
class SessionActionTransformer(private val client: SessionJoiner) : ObservableTransformer<String, SessionAction> {

    override fun apply(upstream: Observable<String>): ObservableSource<SessionAction> {
        // flatMap runs the joins at the same time, so results may arrive in a different order from
        // the ids.
        return upstream.flatMap { client.joinSession(it).toObservable() }
                .map { result ->
                    when (result) {
                        is SessionJoiner.JoinResult.Success -> SessionAction.RemoveSession(result.sessionId)
                        SessionJoiner.JoinResult.Failure -> SessionAction.Empty
                    }
                }
    }
}
