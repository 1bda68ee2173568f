/*
 * Feeds a RecyclerView either a list of contact rows or a single import prompt row. setContacts,
 * showImportPrompt and resetSelection each replace the whole item list and let the diff callback
 * work out change notifications, while toggleSelection edits one row in place. Selected rows are
 * also kept in a map keyed by contact id, which getSelectedContacts reads. Both click lambdas must
 * be set before any view holder is created.
 */
package co.telravik.contacts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.dispatchDiffUpdates
import co.telravik.sessions.R

class ContactsAdapter : RecyclerView.Adapter<SessionSaveRequest>() {

    private var contacts : List<Contact> = emptyList()
    private var items : MutableList<ContactsListItem> = mutableListOf()
    /**
     * Keyed by contact id, so two contacts sharing an id count as one selection.
     */
    private val selectedItems : MutableMap<String, ContactsListItem.ContactItem> = mutableMapOf()

    /**
     * lateinit: onCreateViewHolder throws UninitializedPropertyAccessException if this is unset.
     */
    lateinit var contactClick : (ContactsListItem.ContactItem) -> Unit
    lateinit var importContactsClick : () -> Unit

    companion object {
        private const val TYPE_IMPORT = 382
        private const val TYPE_CONTACT = 1711

    }

    fun resetSelection() {
        selectedItems.clear()
        val old = items
        // Requires the list to hold only contact rows; the cast fails on the import prompt item.
        items = old.map { ContactsListItem.ContactItem((it as ContactsListItem.ContactItem).contact, false) }.toMutableList()
        dispatchDiffUpdates(ContactsDiffCallback(old, items))
    }

    fun hasContacts() : Boolean {
        return contacts.isNotEmpty()
    }

    override fun onBindViewHolder(holder: SessionSaveRequest, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionSaveRequest {
        // Any view type other than TYPE_IMPORT gets a contact holder.
        return if (viewType == TYPE_IMPORT) {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.contacts_holder_import_prompt, parent, false)
            ImportContactsViewHolder(view, importContactsClick)
        }
        else {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.contactviewholder, parent, false)
            ContactViewHolder(view, contactClick)

        }
    }

    fun setContacts(contacts: List<Contact>) {
        val old = items
        this.contacts = contacts
        // selectedItems is left untouched here, so earlier selections stay in getSelectedContacts.
        items = contacts.map { ContactsListItem.ContactItem(it) }.toMutableList()
        dispatchDiffUpdates(ContactsDiffCallback(old, items))
    }

    fun getSelectedContacts() : List<ContactsListItem.ContactItem> {
        return selectedItems.values.toList()
    }

    fun showImportPrompt() {
        val old = items
        items = mutableListOf<ContactsListItem>(
            ContactsListItem.ImportPromptItem
        )
        dispatchDiffUpdates(ContactsDiffCallback(old, items))
    }

    fun toggleSelection(contactItem: ContactsListItem.ContactItem) {
        // Precondition: the passed item must equal the stored one, isSelected included, since
        // indexOf compares with equals.
        val index = items.indexOf(contactItem)
        if (contactItem.isSelected) {
            // was selected, toggling off
            items[index] = contactItem.copy(contactItem.contact, false)
            selectedItems.remove(contactItem.contact.id)
        }
        else {
            val newItem = contactItem.copy(contactItem.contact, true)
            items[index] = newItem
            selectedItems[newItem.contact.id] = newItem
        }

        // notify that the item at index changed
        notifyItemChanged(index)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when(items[position]) {
            is ContactsListItem.ContactItem -> TYPE_CONTACT
            is ContactsListItem.ImportPromptItem -> TYPE_IMPORT
        }
    }

}
