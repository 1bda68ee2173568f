/*
 * Tells DiffUtil how two snapshots of the adapter's list relate. Identity is decided per
 * notification kind by id, while content equality falls back to the items' own equals. A changed
 * field on the same notification therefore yields a change rather than a remove and insert.
 */
package notifications

import androidx.recyclerview.widget.DiffUtil

class NotificationsDiffCallback(private val oldList: List<ListItem>, private val newList: List<ListItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Relies on ListItem's equals, and DiffUtil calls it only for pairs already judged the
        // same item.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    // Notifications of the same kind are the same item when their ids match
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].let { oldItem ->
            newList[newItemPosition].let { newItem ->
                if (oldItem is ListItem.NotificationItem && newItem is ListItem.NotificationItem) {
                    // Matching ids across different kinds count as different items, because each
                    // branch needs both sides to share a subclass. For example, a like and a
                    // comment that both have id 7 give false.
                    when {
                        oldItem.notification is Notification.FollowNotification
                                && newItem.notification is Notification.FollowNotification
                        -> {
                            oldItem.notification.id == newItem.notification.id
                        }
                        oldItem.notification is Notification.LikeNotification
                                && newItem.notification is Notification.LikeNotification
                        -> {
                            oldItem.notification.id == newItem.notification.id
                        }
                        oldItem.notification is Notification.CommentNotification
                                && newItem.notification is Notification.CommentNotification
                        -> {
                            oldItem.notification.id == newItem.notification.id
                        }
                        oldItem.notification is Notification.AlsoCommentNotification
                                && newItem.notification is Notification.AlsoCommentNotification
                        -> {
                            oldItem.notification.id == newItem.notification.id
                        }
                        else -> false
                    }
                } else if (oldItem is ListItem.EmptyItem && newItem is ListItem.EmptyItem) {
                    // At most one placeholder exists in a list, so two of them always match.
                    true
                } else {
                    false
                }
            }
        }
    }
}
