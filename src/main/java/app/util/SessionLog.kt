/*
 * Passes a message to Logger under the "sessionslog" tag.
 */
package app.util

import app.log.Logger

inline fun logSessionEvent(message: String) {
    Logger.tag("sessionslog").log(message)
}
