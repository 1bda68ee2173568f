/*
 * Contract for posting a comment on a session as one asynchronous call that yields either the
 * created Comment or a bare Failure.
 */
package app.comments

import io.reactivex.Single

interface AddCommentClient {
    fun addComment(
        sessionUid: String, sessionId: String,
        commenterName: String, profilePicUrl: String?, message: String,
        commenterUid: String
    ): Single<AddCommentResult>

    sealed class AddCommentResult {
        data class Success(val comment: Comment) : AddCommentResult()

        object Failure : AddCommentResult()
    }
}
