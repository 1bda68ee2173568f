package app.profile

import app.sessions.SessionJoiner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Turns session ids into delete requests. A successful delete removes that session from the list,
 * and a failed one yields Empty.
 */
class SessionActionTransformer(private val client: SessionJoiner) : ObservableTransformer<String, SessionAction> {

    override fun apply(upstream: Observable<String>): ObservableSource<SessionAction> {
        // flatMap runs the deletes at the same time, so results may arrive in a different order from
        // the ids.
        return upstream.flatMap { client.deleteSession(it).toObservable() }
                .map { result ->
                    when (result) {
                        is SessionJoiner.DeleteResult.Success -> SessionAction.RemoveSession(result.sessionId)
                        SessionJoiner.DeleteResult.Failure -> SessionAction.Empty
                    }
                }
    }
}
