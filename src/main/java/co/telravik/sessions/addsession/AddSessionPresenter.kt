/*
 * Joins a view's two input streams into one stream of view states. New-session inputs go through
 * the add transformer and edits go through the edit use case, and both push into one relay.
 */
package co.telravik.sessions.addsession

import app.editsession.EditSessionUseCase
import session.model.EditSessionModel
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class AddSessionPresenter(
        private val addSessionTransformer: AddSessionTransformer,
        private val editSessionTransformer: EditSessionUseCase
) {

    val eventStream: Relay<ViewState>
        get() = events
    private val disposables = CompositeDisposable()
    /**
     * A PublishRelay replays nothing, so any state emitted before a subscriber attaches to
     * eventStream is lost.
     */
    private val events = PublishRelay.create<ViewState>()

    interface AddSessionView {
        fun addSessionInputs(): Observable<AddSessionInput>
        fun editSessionInputs(): Observable<EditSessionModel>
    }

    fun bind(view: AddSessionView) {
        disposables.addAll(
            view.addSessionInputs().compose(addSessionTransformer).subscribe(events::accept),
            view.editSessionInputs().compose(editSessionTransformer).subscribe(events::accept)
        )
    }

    /**
     * Once disposed, the composite disposes anything added to it later, so a later bind delivers
     * nothing.
     */
    fun dispose() {
        disposables.dispose()
    }
}
