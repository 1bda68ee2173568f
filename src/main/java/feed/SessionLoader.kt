package feed

import app.auth.AuthSession
import app.sessions.SessionFeedSource
import app.sessions.SessionFeedSource.FeedResult.FeedFailure
import app.sessions.SessionFeedSource.FeedResult.FeedSuccess
import app.sessions.SessionViewModel
import o9.b_2
import o9.c_2
import o9.d_2

/**
 * Maps each feed refresh request to one SessionAction, marking each session with flags for the
 * signed-in user from authClient.
 */
class SessionLoader(
        private val sessionsClient: SessionFeedSource,
        private val authClient: AuthSession
) : d_2<FeedRefresh, SessionAction> {
    override fun a(upstream: b_2<FeedRefresh>): c_2<SessionAction> {
        return upstream
                .j { refresh ->
                    sessionsClient.getFeed(refresh.startAfter, refresh.limit)
                            .m()
                            .r { when (it) {
                                is FeedSuccess -> {
                                    // Both flags use authClient.uid: whether that uid is a key in
                                    // the session's attendees map, and whether it equals the
                                    // session's own uid.
                                    val sessionViewModels = it.sessions.map { session ->
                                        SessionViewModel.fromSession(
                                                session,
                                                session.attendees.containsKey(authClient.uid),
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
                                FeedFailure -> SessionAction.ClearSessions
                            } }
                }
    }
}
