/*
 * Base for feed rows; each subclass fills its views from a ListItem in bind.
 */
package notifications

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: ListItem)
}
