/*
 * Tells DiffUtil how two feed row lists relate. Sessions match by session id and count as changed
 * when unequal, and the placeholder matches only itself.
 */
package feed

import androidx.recyclerview.widget.DiffUtil

class SessionDiffCallback(private val oldList: List<FeedItem>, private val newList: List<FeedItem>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].let { itemOld ->

                val itemNew = newList[newItemPosition]

                // A session row and the placeholder never match, so swapping between them becomes
                // a removal plus an insertion.
                if (itemOld is FeedItem.SessionItem && itemNew is FeedItem.SessionItem) {

                    itemOld.sessionViewModel.sessionId == itemNew.sessionViewModel.sessionId

                } else if (itemOld === FeedItem.EmptyItem && itemNew === FeedItem.EmptyItem) {

                    true

                } else {

                    false
                }
            }

    override fun getNewListSize() = newList.size

    override fun getOldListSize() = oldList.size
}
