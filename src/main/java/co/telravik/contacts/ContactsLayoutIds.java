/*
 * Holds one fixed integer resource identifier for the contacts menu layout.
 */
package co.telravik.contacts;

public final class ContactsLayoutIds {
    public static final int contactsMenu = 2131558400;
}
