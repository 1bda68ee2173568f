/*
 * Fills the placeholder row for an empty feed with a fixed no-notifications message and hides the
 * arrow image; bind ignores the item it receives.
 */
package notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.telravik.sessions.R

internal class EmptyItemViewHolder(itemView: View) : ItemViewHolder(itemView) {

    private val emptyItemText: TextView = itemView.findViewById(R.id.empty_item_text)
    private val emptyFeedArrow: ImageView = itemView.findViewById(R.id.empty_feed_arrow)

    override fun bind(item: ListItem) {
        emptyItemText.text = itemView.resources.getString(R.string.empty_notifications)
        emptyFeedArrow.visibility = View.GONE
    }
}
