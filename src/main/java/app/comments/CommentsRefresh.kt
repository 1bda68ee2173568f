/*
 * Names the user uid and session whose comments should be fetched.
 */
package app.comments

data class CommentsRefresh(val uid: String, val sessionId: String)
