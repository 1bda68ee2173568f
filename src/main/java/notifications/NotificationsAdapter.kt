/*
 * Holds the list shown in the notifications RecyclerView and maps each entry to one of two view
 * holders. submitNotifications wraps the incoming notifications as list items and puts a lone
 * placeholder in their place when there are none. It then hands the old and new lists to
 * NotificationsDiffCallback.
 */
package notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.dispatchDiffUpdates
import co.telravik.sessions.R

class NotificationsAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    private var items = mutableListOf<ListItem>()
    /**
     * Must be assigned before the first onCreateViewHolder call, or reading it throws
     * UninitializedPropertyAccessException. Each holder captures the value current when it is
     * created.
     */
    lateinit var notificationClick: (String?, String?, String?) -> Unit
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ListItem.NotificationItem -> ItemViewTypes.NOTIFICATION
            is ListItem.EmptyItem -> ItemViewTypes.EMPTY
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Any view type other than NOTIFICATION yields the empty placeholder holder.
        return if (viewType == ItemViewTypes.NOTIFICATION) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            NotificationViewHolder(view, notificationClick)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notifications_empty, parent, false)
            EmptyItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun submitNotifications(notifications: List<Notification>) {
        // The snapshot is taken before items is reassigned, so the diff compares against what the
        // list actually showed.
        val oldItems = items.toList()
        items = notifications.map { ListItem.NotificationItem(it) }.toMutableList()
        // An empty list shows a single placeholder item
        if (items.isEmpty()) {
            items.add(ListItem.EmptyItem)
        }
        dispatchDiffUpdates(NotificationsDiffCallback(oldItems, items))
    }

    companion object ItemViewTypes {
        const val NOTIFICATION = 1723
        const val EMPTY = 3811
    }
}
