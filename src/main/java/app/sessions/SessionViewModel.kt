/*
 * Holds everything a session row displays, built from a Session plus per-viewer flags, and
 * converts back to the shape used for editing.
 */
package app.sessions

import session.model.EditSessionModel
import session.model.Session
import org.threeten.bp.Duration
import org.threeten.bp.ZonedDateTime

data class SessionViewModel(
    val sessionId: String,
    val uid: String,
    val userName: String,
    val duration: Duration,
    val dateTime: ZonedDateTime,
    val epochMilli: Long,
    val instrument: String?,
    val notes: String?,
    val liked: Boolean,
    val likes: Int,
    val likeEnabled: Boolean,
    val commentCount: Int,
    val showMore: Boolean,
    val profilePicUrl: String?
) {
    /**
     * fromSession always sets likeEnabled to true and stores the count of session.likes, so a
     * session with three likes yields likes = 3.
     */
    companion object Factory {
        fun fromSession(
            session: Session,
            liked: Boolean,
            showMore: Boolean
        ): SessionViewModel {
            return SessionViewModel(
                session.id,
                session.uid,
                session.userName,
                session.duration,
                session.zonedDateTime,
                session.epochMilli,
                session.instrument,
                session.notes,
                liked,
                session.likes.count(),
                true,
                session.commentCount.toInt(),
                showMore,
                session.profilePicUrl
            )
        }
    }

    /**
     * Splits dateTime into its local date and time in its own zone, dropping the zone, epochMilli
     * and the like and comment fields.
     */
    fun toEditSessionModel(): EditSessionModel {
        val date = dateTime.toLocalDate()
        val time = dateTime.toLocalTime()
        return EditSessionModel(sessionId, duration, date, time, instrument, notes)
    }
}
