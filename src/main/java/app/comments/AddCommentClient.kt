package app.comments

import io.reactivex.Single

/**
 * Callers get only Success with the stored comment or a Failure without a cause.
 */
interface AddCommentClient {
    fun addComment(
        sessionUserUid: String, sessionId: String,
        authorName: String, authorImageUrl: String?, text: String,
        userUid: String
    ): Single<AddCommentResult>

    sealed class AddCommentResult {
        data class Success(val comment: Comment) : AddCommentResult()

        object Failure : AddCommentResult()
    }
}
