package co.telravik.sessions.addsession

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime

/**
 * Date and time carry no zone. Instrument and notes may be null.
 */
data class AddSessionInput(
        val duration: Duration,
        val localDate: LocalDate,
        val localTime: LocalTime,
        val instrument: String?,
        val notes: String?
)
