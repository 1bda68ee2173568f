package app.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.bindAvatar
import app.util.dispatchDiffUpdates
import app.util.formatDateTime
import co.telravik.sessions.R

class CommentAdapter : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    /**
     * The list of comments in this adapter.
     */
    private var comments = mutableListOf<Comment>()

    /**
     * The listener of comment long clicks in the list held by this adapter.
     */
    lateinit var commentLongClick: (String, String, String) -> Unit

    /**
     * The listener of user name clicks in the list held by this adapter.
     */
    lateinit var userNameClick: (String, String) -> Unit

    /**
     * Inserts a new comment item to be held by this adapter.
     */
    fun addComment(comment: Comment) {

        comments.add(comment)

        // The comment is appended before notifying, so lastIndex is the new item's position.
        notifyItemInserted(comments.lastIndex)

    }

    /**
     * Removes the comment item with specified id from the list held by this adapter.
     * If no such item is found, this method does nothing.
     */
    fun removeComment(commentId: String) {

        // Only the first comment with this id is removed if ids repeat.
        val index = comments.indexOfFirst { commentId == it.id }

        if (index == -1) {
            return
        }

        // The item is removed before notifying, at the same index the notification reports.
        comments.removeAt(index)

        notifyItemRemoved(index)

    }

    /**
     * Listeners are captured once when a holder is created. Both lateinit listeners must be set
     * before the first holder is made, and reassigning them later does not reach existing holders.
     */
    class CommentViewHolder(

        itemView: View,

        private val commentLongClick: (String, String, String) -> Unit,

        private val userNameClick: (String, String) -> Unit

    ) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(R.id.comment_name)

        private val timeView: TextView = itemView.findViewById(R.id.comment_time)

        private val messageView: TextView = itemView.findViewById(R.id.comment_message)

        private val profilePicView: ImageView = itemView.findViewById(R.id.comment_profile_pic)

        private val defaultLetterView: TextView = itemView.findViewById(R.id.comment_profile_pic_default_letter)

        fun bind(comment: Comment) {

            nameView.text = comment.userName

            timeView.text = formatDateTime(comment.time, itemView.context)

            messageView.text = comment.message

            bindAvatar(profilePicView, comment.profilePicUrl, comment.userName, defaultLetterView)

            // Listeners are set again on every bind because a recycled holder shows a different
            // comment.
            itemView.setOnLongClickListener { onCommentLongClick(this, comment, it) }

            nameView.setOnClickListener { onUserNameClick(this, comment, it) }

            profilePicView.setOnClickListener { onProfilePicClick(this, comment, it) }

        }

        private fun onCommentLongClick(holder : CommentViewHolder, comment: Comment, view: View): Boolean {
            holder.commentLongClick(comment.uid, comment.sessionId, comment.id)
            // Returning true consumes the long click.
            return true
        }

        private fun onUserNameClick(holder : CommentViewHolder, comment: Comment, view: View) {
            holder.userNameClick(comment.uid, comment.userName)
        }

        /**
         * A picture click reports the same values as a name click.
         */
        private fun onProfilePicClick(holder : CommentViewHolder, comment: Comment, view: View) {
            holder.userNameClick(comment.uid, comment.userName)
        }

    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {

        holder.bind(comments[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        val commentView = inflater.inflate(R.layout.comment_view, parent, false)

        return CommentViewHolder(commentView, commentLongClick, userNameClick)

    }

    override fun getItemCount(): Int = comments.size

    /**
     * Replaces the comments in this adapter with [comments].
     * This method also dispatches an update of the view of this adapter.
     */
    fun submitComments(comments: List<Comment>) {

        // The old list is kept so the diff can compare it with the new one.
        val old = this.comments

        // A copy, so later changes to the caller's list do not reach the adapter.
        val new = comments.toMutableList()

        // Swapped in before dispatch, so any rebinding triggered by the dispatch reads the new
        // list.
        this.comments = new

        dispatchDiffUpdates(CommentDiffCallback(old, new))
    }

}
