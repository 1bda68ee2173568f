package co.telravik.contacts

/**
 * What ContactsPresenter reports to the screen.
 */
sealed class ContactsEvent {
    data class ContactsLoaded(val contacts: List<Contact>) : ContactsEvent()
}
