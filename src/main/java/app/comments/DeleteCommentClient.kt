/*
 * Contract for deleting one comment from a session, reporting the deleted comment's id on success
 * or a bare Failure.
 */
package app.comments

import io.reactivex.Single

interface DeleteCommentClient {
    fun deleteComment(
        sessionUserUid: String,
        sessionId: String,
        commentId: String
    ): Single<DeleteCommentResult>

    sealed class DeleteCommentResult {
        data class Success(val commentId: String) : DeleteCommentResult()

        object Failure : DeleteCommentResult()
    }
}
