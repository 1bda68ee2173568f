package session.model

import wb.e_2

/**
 * The result depends on S().ordinal, so reordering that enum changes it.
 */
val e_2.startOfWeek: e_2
    get() = this.a0(this.S().ordinal)
