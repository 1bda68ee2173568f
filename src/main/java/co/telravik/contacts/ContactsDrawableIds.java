package co.telravik.contacts;

public final class ContactsDrawableIds {
    /**
     * Fixed int id, used as-is and never computed here.
     */
    public static final int divider = 2131165339;
}
