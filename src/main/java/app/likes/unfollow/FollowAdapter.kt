/*
 * Backs a RecyclerView of user rows. submitUsers swaps in a new list and lets DiffUtil send only
 * the changes, while updateFollowState patches a single row found by uid. Every holder pushes
 * follow-button taps into one relay, which is exposed as followClicks.
 */
package app.likes.unfollow

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import session.model.MiniUser

internal class FollowAdapter : RecyclerView.Adapter<FollowViewHolder>() {

    private var users: MutableList<FollowUserViewModel> = mutableListOf()
    private val followClicksRelay = PublishRelay.create<MiniUser>()

    /**
     * This and onUserClick are only read in onCreateViewHolder, so assign them before rows first
     * appear. Holders created earlier keep the old lambda.
     */
    var onFollowingClick: (MiniUser) -> Unit = {}

    var onUserClick: (String, String) -> Unit = { _, _ -> }

    val followClicks: Observable<MiniUser> get() = followClicksRelay

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_follow_user, parent, false)
        return FollowViewHolder(view, followClicksRelay, onFollowingClick, onUserClick)
    }

    override fun onBindViewHolder(holder: FollowViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount() = users.size

    fun submitUsers(users: List<FollowUserViewModel>) {
        val old = this.users
        val list = users.toMutableList()
        this.users = list
        val diffResult = DiffUtil.calculateDiff(FollowDiffCallback(old, list))
        diffResult.dispatchUpdatesTo(this)
    }

    fun updateFollowState(uid: String, followState: FollowState) {
        val index = users.indexOfFirst { it.uid == uid }
        // If no row has this uid, nothing changes and no notification is sent.
        if (index == -1) return
        users[index] = users[index].copy(followState = followState)
        notifyItemChanged(index)
    }
}
