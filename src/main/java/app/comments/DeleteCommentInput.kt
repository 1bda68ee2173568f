/*
 * Carries the session owner, session and comment ids for one deletion.
 */
package app.comments

class DeleteCommentInput(val sessionUid: String, val sessionId: String, val commentId: String)
