/*
 * Declares the hook a generated component uses to fill a fragment's dependencies.
 */
package co.telravik.contacts;

public interface ContactsFragmentInjector {
    void injectFragment(ContactsFragment fragment);

}
