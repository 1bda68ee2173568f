package co.telravik.contacts

import androidx.recyclerview.widget.DiffUtil

/**
 * Item identity uses data-class equality, so ContactItem rows match only when both contact and
 * selection flag are equal.
 */
class ContactsDiffCallback (
    private val oldList: List<ContactsListItem>,
    private val newList: List<ContactsListItem>,
) : DiffUtil.Callback() {
    // size of the old list
    override fun getOldListSize(): Int = oldList.size

    // size of the new list
    override fun getNewListSize(): Int = newList.size

    // whether both positions hold the same item
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]

    // whether both positions hold the same content
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when(val oldItem = oldList[oldItemPosition]) {
            is ContactsListItem.ContactItem -> {
                val newItem = newList[newItemPosition]

                // Content compares only the contact and ignores isSelected; a prompt never matches
                // a contact row.
                newItem is ContactsListItem.ContactItem && oldItem.contact == newItem.contact
            }
            is ContactsListItem.ImportPromptItem -> oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

}
