package session.model

import java.io.Serializable
import org.threeten.bp.Duration as c_2
import org.threeten.bp.LocalDate as e_2
import org.threeten.bp.LocalTime as g_2

/**
 * Serializable, so every property type must be serializable too.
 */
data class EditSessionModel(
    val sessionId: String,
    val duration: c_2,
    val localDate: e_2,
    val localTime: g_2,
    val instrument: String?,
    val notes: String?
): Serializable
