/*
 * Holds the session identifiers and message text for one comment submission.
 */
package app.comments

class AddCommentInput(val sessionUid: String, val sessionId: String, val message: String)
