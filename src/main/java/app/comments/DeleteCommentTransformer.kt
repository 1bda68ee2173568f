package app.comments

import app.comments.DeleteCommentClient.DeleteCommentResult
import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2

/**
 * Deletes a comment and maps the result to a [CommentAction].
 */
class DeleteCommentTransformer(

    private val client: DeleteCommentClient

) : d_2<DeleteCommentInput, CommentAction> {

    override fun apply(upstream: b_2<DeleteCommentInput>): c_2<CommentAction> {
        return upstream.flatMap {

            client.deleteComment(it.sessionUid, it.sessionId, it.commentId).toObservable()

        }.map {

            // A failed delete maps to Ignored rather than an error, so no comment is removed.
            when (it) {
                is DeleteCommentResult.Success -> CommentAction.RemoveComment(it.commentId)
                is DeleteCommentResult.Failure -> CommentAction.Ignored
            }

        }
    }

}
