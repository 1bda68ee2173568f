package co.telravik.contacts

/**
 * The rows of the contacts list: a contact with its check, or the prompt to import contacts.
 */
sealed class ContactsListItem {
    data class ContactItem(val contact: Contact, val isSelected: Boolean = false) : ContactsListItem()

    object ImportPromptItem : ContactsListItem()
}
