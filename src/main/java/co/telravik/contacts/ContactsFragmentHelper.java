/*
 * Assigns a presenter directly into a fragment's presenter field, with no checks.
 */
package co.telravik.contacts;

public final class ContactsFragmentHelper {
    public static void inject(ContactsFragment contactsFragment, ContactsPresenter contactsPresenter) {
        contactsFragment.presenter = contactsPresenter;
    }
}
