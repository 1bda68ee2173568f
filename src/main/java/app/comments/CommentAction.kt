package app.comments

sealed class CommentAction {

    object Idle: CommentAction()

    /*
    * Show a list of comments
    * */
    data class ShowComments(val comments: List<Comment>) : CommentAction()

    /*
    * Add a comment
    * */
    data class AddComment(val comment: Comment) : CommentAction()

    /*
    * Remove a comment
    * */
    data class RemoveComment(val commentId: String) : CommentAction()

    /**
     * A failed add, delete or fetch maps to this.
     */
    object Ignored : CommentAction()
}
