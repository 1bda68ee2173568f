package session.model

import org.threeten.bp.LocalDate

/**
 * The result depends on dayOfWeek.ordinal, so reordering that enum changes it.
 */
val LocalDate.startOfWeek: LocalDate
    get() = this.minusDays(this.dayOfWeek.ordinal.toLong())
