/*
 * Backs a RecyclerView that shows a profile as one list of rows held in sessionItems: an optional
 * user header at position 0, then a Separator, then session rows. setSessions replaces the rows
 * through a diff and keeps the header. The other mutators edit sessionItems in place and send the
 * matching notify call, so the list and the RecyclerView stay in step. Click lambdas and the
 * follow relay are handed to view holders when those holders are created.
 */
package app.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.likes.unfollow.FollowState
import app.sessions.SessionViewModel
import app.util.dispatchDiffUpdates
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import session.model.MiniUser

class ProfileListAdapter : RecyclerView.Adapter<ProfileViewHolder>() {

    /**
     * All of these must be assigned before the first onCreateViewHolder, which hands them to
     * holders; reading an unset lateinit property throws.
     */
    lateinit var onFollowersClick: (String) -> Unit
    lateinit var onFollowingClick: (String) -> Unit
    lateinit var onFollowingTextClick: (MiniUser) -> Unit
    lateinit var onMoreClick: (SessionViewModel) -> Unit
    lateinit var likeClick: (SessionViewModel) -> Unit
    lateinit var unlikeClick: (SessionViewModel) -> Unit
    lateinit var likesClick: (SessionViewModel) -> Unit
    lateinit var commentsClick: (String, String) -> Unit

    /**
     * Passed to each profile header holder; getFollowClicks exposes it read-only, and subscribers
     * see only taps made after they subscribe.
     */
    private val followClicksRelay = PublishRelay.create<MiniUser>()

    fun getFollowClicks(): Observable<MiniUser> {
        return followClicksRelay
    }

    private var sessionItems: MutableList<ProfileListItem> = mutableListOf()

    /**
     * Gives the anchor that appendSessions expects; null when the list is empty or its last row is
     * not a session, such as a lone header.
     */
    fun getLastSessionEpochMilli(): Long? {
        return if (sessionItems.isEmpty()) null else {
            val lastItem = sessionItems[sessionItems.size - 1]

            if (lastItem is ProfileListItem.SessionItem) {
                lastItem.sessionViewModel.epochMilli
            } else null
        }
    }

    /**
     * Example: with rows [user, separator, s@100, s@90] and afterEpochMilli 90, index is 3, the
     * last index, so the new rows go in from position 4; with 100 the index is 2 and nothing is
     * added.
     */
    fun appendSessions(sessionItems: List<ProfileListItem>, afterEpochMilli: Long) {
        val index = this.sessionItems.indexOfFirst {
            it is ProfileListItem.SessionItem && it.sessionViewModel.epochMilli == afterEpochMilli
        }

        // only append when the anchor session is the last item in the list
        if (index != -1 && index == this.sessionItems.size - 1) {
            this.sessionItems.addAll(sessionItems)
            // Inserts start right after the anchor, which was the end of the list.
            notifyItemRangeInserted(index + 1, sessionItems.size)
        }
    }

    /**
     * Linear scan past header and separator; returns -1 when no session has that id.
     */
    fun indexOfSession(sessionId: String): Int {
        sessionItems.forEachIndexed { i, it ->
            if (it is ProfileListItem.SessionItem) {
                if (it.sessionViewModel.sessionId == sessionId) {
                    return i
                }
            }
        }

        return -1
    }

    fun removeSession(sessionId: String) {
        val index = sessionItems
                .indexOfFirst { it is ProfileListItem.SessionItem && it.sessionViewModel.sessionId == sessionId }

        if (index == -1) return

        sessionItems.removeAt(index)
        notifyItemRemoved(index)

        // remove separator if no more sessions
        val hasSessions = sessionItems.isNotEmpty() && sessionItems.any { it is ProfileListItem.SessionItem }

        if (!hasSessions) {
            val separatorIndex = sessionItems.indexOf(ProfileListItem.Separator)

            sessionItems.removeAt(separatorIndex)
            notifyItemRemoved(separatorIndex)
        }
    }

    fun setSessions(sessionItems: List<ProfileListItem>) {
        // The old rows are copied before reassignment so the diff can compare both lists.
        val oldItems = this.sessionItems.toList()
        val userItem = oldItems.find { it is ProfileListItem.UserItem }

        // Only the header carries over; the separator and sessions are rebuilt from the argument,
        // and an empty argument leaves just the header.
        this.sessionItems = mutableListOf<ProfileListItem>().apply {
            if (userItem != null) add(userItem)
        }

        if (sessionItems.isNotEmpty()) {
            this.sessionItems.add(ProfileListItem.Separator)
            this.sessionItems.addAll(sessionItems)
        }

        dispatchDiffUpdates(SessionDiffCallback(oldItems, this.sessionItems))
    }

    fun setUserItem(userItem: ProfileListItem.UserItem) {
        // Finds the header anywhere but writes to position 0, so it relies on the header sitting
        // first; an equal header by data-class equality causes no redraw.
        val previous = sessionItems.find  { it is ProfileListItem.UserItem }

        if (previous != null) {
            if (userItem != previous) {
                sessionItems[0] = userItem
                notifyItemChanged(0)
            }
        }
        else {
            sessionItems.add(0, userItem)
            notifyItemInserted(0)
        }
    }

    fun updateFollowState(followState: FollowState) {
        // Requires a header at position 0, otherwise the cast throws; copy keeps the user and
        // swaps only the follow state.
        val userItem = sessionItems[0] as ProfileListItem.UserItem

        sessionItems[0] = userItem.copy(followState = followState)
        notifyItemChanged(0)
    }

    fun updateUserAvatar(url: String) {
        val userItem = sessionItems.find { it is ProfileListItem.UserItem } as? ProfileListItem.UserItem

        // Skips the redraw when the URL is unchanged; otherwise nested copy calls replace only
        // profilePicUrl.
        if (userItem != null && url != userItem.user.profilePicUrl) {
            sessionItems[0] = userItem.copy(user = userItem.user.copy(profilePicUrl = url))
            notifyItemChanged(0)
        }
    }

    override fun getItemCount(): Int {
        return sessionItems.size
    }

    fun updateSession(viewModel: SessionViewModel) {
        val position = sessionItems.indexOfFirst { it is ProfileListItem.SessionItem && it.sessionViewModel.sessionId == viewModel.sessionId }

        if (position == -1) return

        sessionItems[position] = ProfileListItem.SessionItem(viewModel)
        notifyItemChanged(position)
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed class, so a new row kind will not compile here
        // until it is mapped.
        return when(sessionItems[position]) {
            is ProfileListItem.UserItem -> ITEM_TYPE_PROFILE
            is ProfileListItem.Separator -> PLACEHOLDER
            is ProfileListItem.SessionItem -> POST
        }
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        holder.bind(sessionItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        return when(viewType) {
            ITEM_TYPE_PROFILE -> {
                ProfileViewHolder.ProfileInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_info, parent, false),
                onFollowersClick, onFollowingClick, onFollowingTextClick, followClicksRelay)
            }
            PLACEHOLDER -> {
                ProfileViewHolder.PlaceholderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.placeholder, parent, false))
            }
            POST -> {
                ProfileViewHolder.PostViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.session, parent, false),
                        onMoreClick, likeClick, unlikeClick, likesClick, commentsClick)
            }
            else -> throw IllegalStateException()
        }
    }

    companion object {
        /**
         * These view-type ids only need to be distinct; getItemViewType and onCreateViewHolder
         * must agree on them.
         */
        const val ITEM_TYPE_PROFILE = 17
        const val PLACEHOLDER = 19
        const val POST = 38
    }
}
