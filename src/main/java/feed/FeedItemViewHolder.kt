/*
 * Base holder for feed rows, each binding one FeedItem.
 */
package feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class FeedItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: FeedItem)
}
