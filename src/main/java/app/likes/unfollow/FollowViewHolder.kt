/*
 * Fills one row view from a FollowUserViewModel. Child views are looked up once, when the holder
 * is constructed. RecyclerView reuses holders, so bind may run many times; each call sets every
 * visibility and replaces every listener, leaving nothing from an earlier row. Follow-button taps
 * go to the shared relay, taps on the following label go to onFollowingClick, and taps on the row
 * go to onUserClick.
 */
package app.likes.unfollow

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.telravik.sessions.R
import app.util.bindAvatar
import com.jakewharton.rxrelay2.PublishRelay
import session.model.MiniUser

internal class FollowViewHolder(
    itemView: View,
    private val followClicksRelay: PublishRelay<MiniUser>,
    private val onFollowingClick: (MiniUser) -> Unit,
    private val onUserClick: (String, String) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val userName: TextView = itemView.findViewById(R.id.follow_user_name)
    private val location: TextView = itemView.findViewById(R.id.follow_location)
    private val instrument: TextView = itemView.findViewById(R.id.follow_instrument)
    private val followButton: Button = itemView.findViewById(R.id.follow_follow_button)
    private val followingText: TextView = itemView.findViewById(R.id.follow_following_text)
    private val profilePic: ImageView = itemView.findViewById(R.id.follow_profile_pic)
    private val profilePicLetter: TextView = itemView.findViewById(R.id.follow_profile_pic_default_letter)

    fun bind(user: FollowUserViewModel) {
        userName.text = user.displayName

        // those may or may not appear
        if (user.location != null) {
            location.visibility = View.VISIBLE
            location.text = user.location
        } else {
            // GONE removes the field from layout, so a missing location leaves no blank gap.
            location.visibility = View.GONE
        }
        if (user.instrument != null) {
            instrument.visibility = View.VISIBLE
            instrument.text = user.instrument
        } else {
            instrument.visibility = View.GONE
        }

        // INVISIBLE, unlike GONE above, keeps the button's and label's space in layout, so the row
        // does not shift when its state changes.
        when (user.followState) {
            FollowState.ME -> {
                followButton.visibility = View.INVISIBLE
                followingText.visibility = View.INVISIBLE
            }
            FollowState.CAN_FOLLOW -> {
                followButton.visibility = View.VISIBLE
                followingText.visibility = View.INVISIBLE
            }
            FollowState.FOLLOWING -> {
                followButton.visibility = View.INVISIBLE
                followingText.visibility = View.VISIBLE
            }
        }

        // click listeners
        itemView.setOnClickListener { onUserClick(user.uid, user.displayName) }
        // The MiniUser is built from the row as bound at tap time. After updateFollowState
        // triggers a rebind, these listeners carry the new data.
        followButton.setOnClickListener { followClicksRelay.accept(user.toMiniUser()) }
        followingText.setOnClickListener { onFollowingClick(user.toMiniUser()) }

        // load profile pic
        profilePic.bindAvatar(
            profilePictureUrl = user.profilePicUrl,
            userName = user.displayName,
            letterTextView = profilePicLetter
        )
    }
}
