package app.comments

import io.reactivex.Single as g_2

interface DeleteCommentClient {
    fun deleteComment(
        sessionUserUid: String,
        sessionId: String,
        commentId: String
    ): g_2<DeleteCommentResult>

    /**
     * Success returns the deleted comment's id; Failure carries no cause.
     */
    sealed class DeleteCommentResult {
        data class Success(val commentId: String) : DeleteCommentResult()

        object Failure : DeleteCommentResult()
    }
}
