/*
 * Holds one fixed integer resource identifier, named for a close icon.
 */
package co.telravik.contacts;

public final class ContactsStringIds {
    public static final int icCloseBlack24dp = 2131623938;
}
