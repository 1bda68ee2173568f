package app.comments

import o9.b_2
import o9.c_2
import o9.d_2

/**
 * Deletes a comment and maps the result to a [CommentAction].
 */
class DeleteCommentTransformer(

    private val client: DeleteCommentClient

) : d_2<DeleteCommentInput, CommentAction> {

    override fun a(upstream: b_2<DeleteCommentInput>): c_2<CommentAction> {
        return upstream.j {

            client.deleteComment(it.sessionUid, it.sessionId, it.commentId).m()

        }.r {

            // A failed delete maps to Ignored rather than an error, so no comment is removed.
            when (it) {
                is DeleteCommentResult.Success -> CommentAction.RemoveComment(it.commentId)
                is DeleteCommentResult.Failure -> CommentAction.Ignored
            }

        }
    }

}
