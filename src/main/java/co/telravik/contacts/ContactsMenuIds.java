package co.telravik.contacts;

public final class ContactsMenuIds {
    /**
     * Fixed int ids, used as-is and never computed here.
     */
    public static final int menuResId = 2131427362;
    public static final int itemResId = 2131427363;
    public static final int iconResId = 2131427364;
    public static final int labelResId = 2131427392;
}
