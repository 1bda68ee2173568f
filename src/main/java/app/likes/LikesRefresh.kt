/*
 * Request to reload the likes of uid under the given session id.
 */
package app.likes

data class LikesRefresh(val uid: String, val sessionId: String)
