/*
 * Shows the fixed empty-feed message from resources, ignoring the bound item's contents, for the
 * adapter's placeholder row.
 */
package feed

import android.view.View
import android.widget.TextView
import co.telravik.sessions.R

class EmptyItemViewHolder(itemView: View) : FeedItemViewHolder(itemView) {

    private val emptyText: TextView = itemView.findViewById(R.id.empty_item_text)

    override fun bind(item: FeedItem) {
        emptyText.text = itemView.resources.getString(R.string.empty_feed_message)
    }
}
