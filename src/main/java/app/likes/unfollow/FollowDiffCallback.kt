/*
 * Tells DiffUtil how two row lists differ. Rows match by uid, and a matched row counts as changed
 * when any field differs, such as its follow state.
 */
package app.likes.unfollow

import androidx.recyclerview.widget.DiffUtil

internal class FollowDiffCallback(
    private val oldList: List<FollowUserViewModel>,
    private val newList: List<FollowUserViewModel>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].uid == newList[newItemPosition].uid

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
