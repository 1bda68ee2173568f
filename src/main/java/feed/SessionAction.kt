/*
 * Actions for the feed list: show a full list, append after a timestamp, remove one session, or
 * clear all.
 */
package feed

import app.sessions.SessionViewModel

sealed class SessionAction {
    data class ShowSessions(val sessionViewModels: List<SessionViewModel>) : SessionAction()
    data class AppendSessions(val sessionViewModels: List<SessionViewModel>, val appendAfter: Long) : SessionAction()
    data class RemoveSession(val sessionId: String): SessionAction()
    object ClearSessions : SessionAction()
}
