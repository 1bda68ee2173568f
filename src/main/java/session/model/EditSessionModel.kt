/*
 * Serializable value that bundles a session's id with its editable duration, date, time,
 * instrument and notes.
 */
package session.model

import java.io.Serializable
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class EditSessionModel(
    val sessionId: String,
    val duration: Duration,
    val localDate: LocalDate,
    val localTime: LocalTime,
    val instrument: String?,
    val notes: String?
): Serializable
