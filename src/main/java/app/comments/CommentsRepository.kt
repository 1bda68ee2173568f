package app.comments

import io.reactivex.Single

/**
 * A fetch yields either the comments or a failure that carries no cause.
 */
interface CommentsRepository {

    /**
     * The possible results of fetching comments.
     */
    sealed class CommentsResult {

        /**
         * A successful fetch of comments.
         */
        data class Success(val comments: List<Comment>): CommentsResult()

        /**
         * Indicates that fetching the comments has failed.
         */
        object Failure : CommentsResult()
    }

    /*
    *
    * Fetches the comments of a session.
    * */
    fun fetchComments(sessionUid: String,sessionId : String) : Single<CommentsResult>

}
