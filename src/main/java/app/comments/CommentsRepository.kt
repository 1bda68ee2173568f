package app.comments

import o9.g_2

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
        object CommentsFailure : CommentsResult()
    }

    /*
    *
    * Fetches the comments of a session.
    * */
    fun fetchComments(sessionUid: String,sessionId : String) : g_2<CommentsResult>

}
