package co.telravik.contacts

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Orchestrates mapping refresh events into UI events.
 * Presenter depends on RefreshSources rather than Activities or Fragments.
 */
class ContactsPresenter(private val transformer: ContactsTransformer) {

    private val disposables = CompositeDisposable()
    /**
     * A PublishRelay never terminates, so events reach only current subscribers and earlier events
     * are not replayed.
     */
    private val eventsRelay = PublishRelay.create<ContactsEvent>()
    val events: Observable<ContactsEvent>
        get() = eventsRelay

    fun bind(source: RefreshSource) {
        disposables.addAll(
            source.refreshEvents.compose(transformer).subscribe(eventsRelay::accept)
        )
    }

    /**
     * A bind after this has its subscription disposed at once by the container.
     */
    fun dispose() = disposables.dispose()

    interface RefreshSource {
        val refreshEvents: Observable<ContactsRefresh>
    }
}
