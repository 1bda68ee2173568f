/*
 * Fills one notification row from a ListItem.NotificationItem. bind picks the message string, time
 * text, avatar and click action according to which of the four Notification kinds the item holds.
 * The holder gets a three-argument click callback (user id, user name, session id), and each
 * branch decides which of the three to pass, leaving the rest null.
 */
package notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.bindAvatar
import app.util.formatDateTime
import co.telravik.sessions.R

/**
 * The callback is stored once per holder, but bind attaches a fresh click listener on every call,
 * so a recycled row never keeps the previous item's action.
 */
class NotificationViewHolder(itemView: View, private val notificationClick: (String?, String?, String?) -> Unit) : ItemViewHolder(itemView) {
    private val messageView: TextView = itemView.findViewById(R.id.notification_message)
    private val timeView: TextView = itemView.findViewById(R.id.notification_time)
    private val avatarView: ImageView = itemView.findViewById(R.id.notification_profile_pic)
    private val avatarLetterView: TextView = itemView.findViewById(R.id.notification_profile_pic_default_letter)

    override fun bind(item: ListItem) {
        // The cast throws ClassCastException for any other ListItem, so only NOTIFICATION-type
        // items may be bound here.
        item as ListItem.NotificationItem
        val notification = item.notification
        when (notification) {
            is Notification.FollowNotification -> {
                messageView.text = itemView.resources.getString(R.string.notification_follow, notification.followerName)
                // A follow points at the follower, so the uid and name are passed and the session
                // id is null.
                itemView.setOnClickListener { notificationClick(notification.followerUid, notification.followerName, null) }
                timeView.text = formatDateTime(notification.time, itemView.context)
                bindAvatar(avatarView, notification.profilePicUrl, notification.followerName, avatarLetterView)
            }

            is Notification.LikeNotification -> {
                messageView.text = itemView.resources.getString(R.string.notification_like, notification.likerName)
                // Likes and plain comments pass only the session id, with uid and name null.
                itemView.setOnClickListener { notificationClick(null, null, notification.sessionId) }
                timeView.text = formatDateTime(notification.time, itemView.context)
                bindAvatar(avatarView, notification.profilePicUrl, notification.likerName, avatarLetterView)
            }

            is Notification.CommentNotification -> {
                messageView.text = itemView.resources.getString(R.string.notification_comment, notification.commenterName)
                itemView.setOnClickListener { notificationClick(null, null, notification.sessionId) }
                timeView.text = formatDateTime(notification.time, itemView.context)
                bindAvatar(avatarView, notification.profilePicUrl, notification.commenterName, avatarLetterView)
            }

            is Notification.AlsoCommentNotification -> {
                // The string takes two arguments: the commenter and the owner of the session.
                messageView.text = itemView.resources.getString(R.string.notification_also_comment, notification.commenterName, notification.sessionUserName)
                // Unlike a plain comment, the click passes the session owner's uid and name along
                // with the session id, while the avatar still shows the commenter.
                itemView.setOnClickListener { notificationClick(notification.sessionUid, notification.sessionUserName, notification.sessionId) }
                timeView.text = formatDateTime(notification.time, itemView.context)
                bindAvatar(avatarView, notification.profilePicUrl, notification.commenterName, avatarLetterView)
            }
        }
    }
}
