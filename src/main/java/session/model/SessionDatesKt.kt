package session.model

import org.threeten.bp.LocalDate as e_2

/**
 * The result depends on dayOfWeek.ordinal, so reordering that enum changes it.
 */
val e_2.startOfWeek: e_2
    get() = this.minusDays(this.dayOfWeek.ordinal.toLong())
