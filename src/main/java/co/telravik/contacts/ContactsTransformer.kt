/*
 * Turns each refresh request into a ContactsLoaded event that carries the contacts loaded for that
 * refresh's source, with the loading done off the main thread.
 */
package co.telravik.contacts

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContactsTransformer : ObservableTransformer<ContactsRefresh, ContactsEvent.ContactsLoaded> {
    override fun apply(upstream: Observable<ContactsRefresh>): Observable<ContactsEvent.ContactsLoaded> {
        // Work after the first observeOn runs on an IO thread, and the last observeOn hands each
        // event to subscribers on the main thread.
        return upstream
            .observeOn(Schedulers.io())
            .map(LoadContactsFunction::apply)
            .map(ToContactsStateFunction::toState)
            .observeOn(AndroidSchedulers.mainThread())
    }

    object LoadContactsFunction {
        fun apply(refresh: ContactsRefresh): List<Contact> {
            return ContactsLoader(refresh.source).load()
        }
    }

    object ToContactsStateFunction {
        fun toState(contacts: List<Contact>): ContactsEvent.ContactsLoaded {
            return ContactsEvent.ContactsLoaded(contacts)
        }
    }
}
