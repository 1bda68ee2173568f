package notifications

import i8.c_2
import o9.Observable
import s9.CompositeDisposable

/**
 * Every Unit from the bound view triggers a fresh state() request. Its result is mapped to an
 * event and republished on events.
 */
class NotificationsPresenter(private val notificationsClient: NotificationsClient) {
    val events: Observable<NotificationsEvent>
        get() = eventsSubject
    private val eventsSubject = c_2.L<NotificationsEvent>()
    private val disposables = CompositeDisposable()

    /**
     * Subscriptions from each bound view go into the same disposables.
     */
    fun bindView(view: View) {
        disposables.addAll(
                view.events
                        .j { notificationsClient.state().m() }
                        .r(StateToEventMapper)
                        .x(SubjectAcceptReference(eventsSubject))
        )
    }

    /**
     * The fragment calls this from onDestroyView.
     */
    fun dispose() {
        disposables.f()
    }

    interface View {
        val events: Observable<Unit>
    }
}
