/*
 * Declares the hook a generated component uses to fill an activity's dependencies.
 */
package co.telravik.contacts;

public interface ContactsActivityInjector {
    void injectActivity(ContactsActivity activity);
}
