/*
 * Holds one fixed integer resource identifier for a divider dimension.
 */
package co.telravik.contacts;

public final class ContactsDimenIds {
    public static final int divider = 2131165339;
}
