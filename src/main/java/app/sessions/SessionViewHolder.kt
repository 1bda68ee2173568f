/*
 * Binds one SessionViewModel to a RecyclerView row by filling texts, icons and visibility and
 * wiring each clickable view to a callback supplied by the caller. View lookups happen once in the
 * constructor, but bind may run many times on the same recycled holder, so each call must reset
 * every view and listener it touches. Each listener captures the model from its own bind call, so
 * clicks report the row's current data rather than data from an earlier bind.
 */
package app.sessions

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.functional.OneArgCallback
import app.util.functional.TwoArgCallback
import app.util.bindAvatar
import app.util.formatDateTime
import app.util.formatDuration
import app.util.formatInteger
import co.telravik.sessions.R

class SessionViewHolder(
    itemView: View,
    private val onUserClick: TwoArgCallback<in String, in String, Unit> = DefaultUserClickHandler,
    private val onMoreClick: OneArgCallback<in SessionViewModel, Unit>,
    private val likeClick: OneArgCallback<in SessionViewModel, Unit>,
    private val unlikeClick: OneArgCallback<in SessionViewModel, Unit>,
    private val likesClick: OneArgCallback<in SessionViewModel, Unit>,
    private val commentsClick: TwoArgCallback<in String, in String, Unit>
) :
    RecyclerView.ViewHolder(itemView) {
    private val userNameView: TextView = itemView.findViewById(R.id.session_user_name)
    private val timeView: TextView = itemView.findViewById(R.id.session_time)
    private val instrumentView: TextView = itemView.findViewById(R.id.session_instrument)
    private val durationView: TextView = itemView.findViewById(R.id.session_duration)
    private val notesView: TextView = itemView.findViewById(R.id.session_notes)
    private val likeButton: ImageView = itemView.findViewById(R.id.session_like_button)
    private val likesText: TextView = itemView.findViewById(R.id.session_likes_text)
    private val commentsText: TextView = itemView.findViewById(R.id.session_comments_text)
    private val moreButton: ImageView = itemView.findViewById(R.id.session_more_button)
    private val profilePicView: ImageView = itemView.findViewById(R.id.session_profile_pic)
    private val profileLetterView: TextView =
        itemView.findViewById(R.id.session_profile_pic_default_letter)

    fun bind(viewModel: SessionViewModel) {
        userNameView.text = viewModel.userName
        userNameView.setOnClickListener {
            onUserClick.invoke(viewModel.uid, viewModel.userName)
        }
        timeView.text = formatDateTime(viewModel.dateTime, itemView.context)
        durationView.text = viewModel.duration.formatDuration(itemView.context)
        // A blank instrument such as "  " hides the view just as null does, so an empty line is
        // never shown.
        instrumentView.visibility =
            if (viewModel.instrument != null && !viewModel.instrument.isBlank())
                View.VISIBLE
            else
                View.GONE
        instrumentView.text = viewModel.instrument
        notesView.visibility =
            if (viewModel.notes != null && !viewModel.notes.isBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        notesView.text = viewModel.notes
        likeButton.setImageResource(
            if (viewModel.liked) {
                R.drawable.ic_liked
            } else {
                R.drawable.ic_unliked
            }
        )
        // Only exactly one like uses the singular string, while zero and two or more both use the
        // plural string with the formatted count.
        likesText.text = if (viewModel.likes == 1) {
            itemView.resources.getString(R.string.like_count_one)
        } else {
            itemView.resources.getString(R.string.like_count_many, viewModel.likes.formatInteger())
        }
        likeButton.isEnabled = viewModel.likeEnabled
        // Like or unlike is chosen from the captured model's liked flag, so a second tap repeats
        // the same action until the row is rebound with a new model.
        likeButton.setOnClickListener {
            if (viewModel.liked)
                unlikeClick.invoke(viewModel)
            else
                likeClick.invoke(viewModel)
        }
        likesText.setOnClickListener {
            likesClick.invoke(viewModel)
        }
        // Comments are addressed by the owner's uid plus the session id rather than by the whole
        // model.
        commentsText.setOnClickListener {
            commentsClick.invoke(viewModel.uid, viewModel.sessionId)
        }
        commentsText.text = if (viewModel.commentCount == 1) {
            itemView.resources.getString(R.string.comment_count_one)
        } else {
            itemView.resources.getString(
                R.string.comment_count_many,
                viewModel.commentCount.formatInteger()
            )
        }
        if (viewModel.showMore) {
            moreButton.visibility = View.VISIBLE
            moreButton.setOnClickListener {
                onMoreClick.invoke(viewModel)
            }
        } else {
            moreButton.visibility = View.GONE
            // Clearing the listener stops a recycled row from calling onMoreClick with a model
            // bound earlier.
            moreButton.setOnClickListener(null)
        }
        profilePicView.bindAvatar(viewModel.profilePicUrl, viewModel.userName, profileLetterView)
        profilePicView.setOnClickListener {
            onUserClick.invoke(viewModel.uid, viewModel.userName)
        }
    }

    /**
     * Fallback user-click handler that ignores the uid and name it receives.
     */
    private object DefaultUserClickHandler : TwoArgCallback<String, String, Unit> {
        override fun invoke(arg1: String, arg2: String) {
            // No-op by default.
        }
    }
}
