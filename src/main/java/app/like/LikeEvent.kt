package app.like

import app.sessions.SessionViewModel

/**
 * A like or unlike result for one session card. Liked carries the view model as it was before the
 * request (the undo after a failure), Unliked the changed one (optimistic or from the server).
 */
sealed class LikeEvent {
    data class Liked(val sessionViewModel: SessionViewModel) : LikeEvent()
    data class Unliked(val sessionViewModel: SessionViewModel) : LikeEvent()
}
