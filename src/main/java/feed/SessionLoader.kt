package feed

import app.auth.AuthSession
import app.sessions.SessionFeedSource
import app.sessions.SessionFeedSource.FeedResult.Failure
import app.sessions.SessionFeedSource.FeedResult.Success
import app.sessions.SessionViewModel
import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2

/**
 * Maps each feed refresh request to one SessionAction, marking each session with flags for the
 * signed-in user from authClient.
 */
class SessionLoader(
        private val sessionsClient: SessionFeedSource,
        private val authClient: AuthSession
) : d_2<FeedRefresh, SessionAction> {
    override fun apply(upstream: b_2<FeedRefresh>): c_2<SessionAction> {
        return upstream
                .flatMap { refresh ->
                    sessionsClient.getFeed(refresh.startAfter, refresh.limit)
                            .toObservable()
                            .map { when (it) {
                                is Success -> {
                                    // Both flags use authClient.uid: whether that uid is a key in
                                    // the session's likes map, and whether it equals the
                                    // session's own uid.
                                    val sessionViewModels = it.sessions.map { session ->
                                        SessionViewModel.fromSession(
                                                session,
                                                session.likes.containsKey(authClient.uid),
                                                authClient.uid == session.uid
                                        )
                                    }
                                    val appendAfter = it.appendAfter
                                    // A null appendAfter means this page replaces the list.
                                    // Otherwise its rows are appended after that key.
                                    if (appendAfter == null) SessionAction.ShowSessions(sessionViewModels)
                                    else SessionAction.AppendSessions(sessionViewModels, appendAfter)
                                }
                                // A failed fetch empties the list rather than leaving earlier rows
                                // shown.
                                Failure -> SessionAction.ClearSessions
                            } }
                }
    }
}
