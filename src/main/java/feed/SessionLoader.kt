/*
 * Turns a stream of feed-refresh requests into SessionActions. For each refresh it fetches a page
 * from SessionFeedSource and turns every session into a SessionViewModel with two flags based on
 * AuthSession's uid. Each refresh starts its own fetch through flatMap, so results are emitted as
 * they arrive and overlapping refreshes can interleave. A page without appendAfter becomes
 * ShowSessions; a page with one becomes AppendSessions keyed by that value.
 */
package feed

import app.auth.AuthSession
import app.sessions.SessionFeedSource
import app.sessions.SessionFeedSource.FeedResult.Failure
import app.sessions.SessionFeedSource.FeedResult.Success
import app.sessions.SessionViewModel
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class SessionLoader(
        private val sessionsClient: SessionFeedSource,
        private val authClient: AuthSession
) : ObservableTransformer<FeedRefresh, SessionAction> {
    /**
     * getFeed's Single becomes an Observable so its single result can be merged by flatMap with
     * the results of other refreshes.
     */
    override fun apply(upstream: Observable<FeedRefresh>): ObservableSource<SessionAction> {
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
                                    // Copied to a local val so the null check smart-casts it to
                                    // non-null for AppendSessions; a null value gives
                                    // ShowSessions.
                                    val appendAfter = it.appendAfter
                                    if (appendAfter == null) SessionAction.ShowSessions(sessionViewModels)
                                    else SessionAction.AppendSessions(sessionViewModels, appendAfter)
                                }
                                // A failed fetch shows an error and leaves the earlier rows
                                // shown.
                                Failure -> SessionAction.ClearSessions
                            } }
                }
    }
}
