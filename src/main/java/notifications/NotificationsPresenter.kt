/*
 * Turns each refresh signal from a bound view into a client request and republishes the result as
 * a NotificationsEvent on events.
 */
package notifications

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class NotificationsPresenter(private val notificationsClient: NotificationsClient) {
    val events: Observable<NotificationsEvent>
        get() = eventsSubject
    private val eventsSubject = PublishRelay.create<NotificationsEvent>()
    private val disposables = CompositeDisposable()

    fun bindView(view: View) {
        // flatMap keeps earlier requests running, so overlapping refreshes each emit their result,
        // in completion order.
        disposables.addAll(
                view.events
                        .flatMap { notificationsClient.state().toObservable() }
                        .map(StateToEventMapper)
                        .subscribe(SubjectAcceptReference(eventsSubject))
        )
    }

    fun dispose() {
        // clear, unlike dispose, leaves the composite reusable for a later bindView.
        disposables.clear()
    }

    interface View {
        val events: Observable<Unit>
    }
}
