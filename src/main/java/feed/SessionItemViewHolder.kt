/*
 * Wraps a shared session card view holder, passing all click callbacks through, and binds each
 * session row to it.
 */
package feed

import android.view.View
import app.sessions.SessionViewHolder
import app.sessions.SessionViewModel

class SessionItemViewHolder(
        itemView: View,
        onUserNameClick: (String, String) -> Unit,
        onMoreClick: (SessionViewModel) -> Unit,
        likeClick: (SessionViewModel) -> Unit,
        unlikeClick: (SessionViewModel) -> Unit,
        likesClick: (SessionViewModel) -> Unit,
        commentsClick: (String, String) -> Unit) : FeedItemViewHolder(itemView) {

    private val sessionCard = SessionViewHolder(itemView, onUserNameClick, onMoreClick, likeClick, unlikeClick, likesClick, commentsClick)

    /**
     * The cast throws for a non-session item; the adapter only pairs this holder with the session
     * view type.
     */
    override fun bind(item: FeedItem) = (item as FeedItem.SessionItem).let {
        sessionCard.bind(it.sessionViewModel)
    }
}
