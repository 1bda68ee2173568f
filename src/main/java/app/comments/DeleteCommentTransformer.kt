/*
 * Turns delete requests into comment actions: each input triggers one client delete, and its
 * result becomes RemoveComment, or Ignored on failure.
 */
package app.comments

import app.comments.DeleteCommentClient.DeleteCommentResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Deletes a comment and maps the result to a [CommentAction].
 */
class DeleteCommentTransformer(

    private val client: DeleteCommentClient

) : ObservableTransformer<DeleteCommentInput, CommentAction> {

    override fun apply(upstream: Observable<DeleteCommentInput>): ObservableSource<CommentAction> {
        // flatMap merges the deletes, so asynchronous results can emit actions out of input order.
        return upstream.flatMap {

            client.deleteComment(it.sessionUid, it.sessionId, it.commentId).toObservable()

        }.map {

            // Removal uses the commentId carried in the result, not the input's.
            when (it) {
                is DeleteCommentResult.Success -> CommentAction.RemoveComment(it.commentId)
                is DeleteCommentResult.Failure -> CommentAction.Ignored
            }

        }
    }

}
