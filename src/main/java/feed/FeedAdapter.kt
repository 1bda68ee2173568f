/*
 * Keeps the feed's rows as a mutable list holding either session items or a single empty
 * placeholder, and shows them in a RecyclerView. The data methods edit that list and send the
 * matching change notification. Removals or replacements that leave no sessions put the
 * placeholder back. The view type picks which holder is inflated, and session holders receive the
 * click callbacks, so every callback must be set before the first session row is created.
 */
package feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sessions.SessionViewModel
import app.util.dispatchDiffUpdates
import co.telravik.sessions.R

class FeedAdapter : RecyclerView.Adapter<FeedItemViewHolder>() {

    companion object {
        /**
         * The two view type values only need to differ from each other.
         */
        const val VIEW_TYPE_SESSION = 0b00010001
        const val VIEW_TYPE_PLACEHOLDER = 0b0100110
    }

    /**
     * An unset callback throws when onCreateViewHolder builds a session holder.
     */
    lateinit var onUserNameClick: (String, String) -> Unit
    lateinit var onMoreClick: (SessionViewModel) -> Unit
    lateinit var likeClick: (SessionViewModel) -> Unit
    lateinit var unlikeClick: (SessionViewModel) -> Unit
    lateinit var likesClick: (SessionViewModel) -> Unit
    lateinit var commentsClick: (String, String) -> Unit

    // START Data

    val lastSessionEpochMilli: Long?
        get() = if (items.size == 0) null else items[items.size - 1].let {
            if (it is FeedItem.SessionItem) it.sessionViewModel.epochMilli else null
        }

    fun appendSessions(sessions: List<SessionViewModel>, appendAfter: Long) {

        // The session matching appendAfter must be the last item, otherwise no-op
        val indexOfLast = items.indexOfFirst { it is FeedItem.SessionItem && it.sessionViewModel.epochMilli == appendAfter }

        // Example: with rows at 100 and 200 and appendAfter 200, the index is 1, which is the last
        // row, so insertion starts at 2. An earlier row with the same timestamp makes this a
        // no-op.
        if (indexOfLast != -1 && indexOfLast == items.size - 1) {

            val positionStart = indexOfLast + 1

            items.addAll(sessions.map { FeedItem.SessionItem(it) })
            notifyItemRangeInserted(positionStart, sessions.size)
        }
    }

    fun removeSession(sessionId: String) {

        val position = items.indexOfFirst { it is FeedItem.SessionItem && it.sessionViewModel.sessionId == sessionId }

        if (position == -1) return

        items.removeAt(position)
        notifyItemRemoved(position)

        if (items.isEmpty()) {

            // Keeps the placeholder as the only row once the last session is removed.
            items.add(FeedItem.EmptyItem)
            notifyItemInserted(0)
        }
    }

    fun replaceSessions(sessions: List<SessionViewModel>) {

        // Snapshot taken before reassigning, so the diff compares the previous rows with the new
        // ones.
        val oldItems = items.toList()
        items = sessions.map { FeedItem.SessionItem(it) }.toMutableList()

        if (items.isEmpty()) {

            items.add(FeedItem.EmptyItem)
        }

        dispatchDiffUpdates(SessionDiffCallback(oldItems, items))
    }

    fun updateSession(viewModel: SessionViewModel) {

        val index = items.indexOfFirst { it is FeedItem.SessionItem && it.sessionViewModel.sessionId == viewModel.sessionId }

        if (index == -1) return

        items[index] = FeedItem.SessionItem(viewModel)
        notifyItemChanged(index)
    }

    // END Data

    private var items: MutableList<FeedItem> = mutableListOf()

    override fun onBindViewHolder(holder: FeedItemViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemViewHolder {
        // Any type other than a session gets the placeholder holder.
        return if (viewType == VIEW_TYPE_SESSION) {

            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.feed_session_item, parent, false)
            SessionItemViewHolder(view, onUserNameClick, onMoreClick, likeClick, unlikeClick, likesClick, commentsClick)

        } else {

            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.feed_empty_item, parent, false)
            EmptyItemViewHolder(view)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        // Adding a FeedItem subtype without a case here stops this when from compiling.
        return when (item) {

            is FeedItem.SessionItem -> VIEW_TYPE_SESSION

            is FeedItem.EmptyItem -> VIEW_TYPE_PLACEHOLDER
        }
    }
}
