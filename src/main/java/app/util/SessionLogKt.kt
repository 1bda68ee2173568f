package app.util

import app.log.a_2

/**
 * Inlined into each caller; every message uses the fixed "sessionslog" name.
 */
inline fun logSessionEvent(message: String) {
    a_2.a.c("sessionslog").a(message)
}
