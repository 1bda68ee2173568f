/*
 * Tells DiffUtil how the adapter's old and new row lists relate, by identity and then by contents.
 */
package app.profile

import androidx.recyclerview.widget.DiffUtil

class SessionDiffCallback(private val oldItems: List<ProfileListItem>, private val newItems: List<ProfileListItem>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Data-class equality, so a changed follow state or session field counts as a content
        // change.
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]

        return when {
            old is ProfileListItem.UserItem && new is ProfileListItem.UserItem -> {
                old.user.uid == new.user.uid
            }
            old is ProfileListItem.SessionItem && new is ProfileListItem.SessionItem -> {
                old.sessionViewModel.sessionId == new.sessionViewModel.sessionId
            }
            else -> old === ProfileListItem.Separator && new === ProfileListItem.Separator
        }
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize() : Int {
        return oldItems.size
    }
}
