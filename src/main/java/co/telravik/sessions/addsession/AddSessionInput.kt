/*
 * Holds the values that one new session is built from; instrument and notes may be null.
 */
package co.telravik.sessions.addsession

import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class AddSessionInput(
        val duration: Duration,
        val localDate: LocalDate,
        val localTime: LocalTime,
        val instrument: String?,
        val notes: String?
)
