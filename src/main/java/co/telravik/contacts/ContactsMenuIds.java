/*
 * Holds fixed integer resource identifiers for the contacts activity, the fragment, the import
 * prompt and the contact view holder.
 */
package co.telravik.contacts;

public final class ContactsMenuIds {
    public static final int contactsActivity = 2131427362;
    public static final int contactsFragment = 2131427363;
    public static final int contactsHolderImportPrompt = 2131427364;
    public static final int contactViewHolder = 2131427392;
}
