/*
 * Turns the screen's sign-out and delete-account tap streams into SettingsEvents through the
 * injected transformers and republishes them on one relay. bind subscribes to both streams, and
 * clear disposes those subscriptions but leaves the presenter able to bind again later.
 */
package co.telravik.sessions.settings

import app.deleteuser.DeleteUserTransformer
import app.logout.LogoutTransformer
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class SettingsPresenter(
    private val deleteUserTransformer: DeleteUserTransformer,
    private val signOutTransformer: LogoutTransformer
) {
  interface SettingsSource {
    fun signOutClicks(): Observable<Unit>
    fun deleteAccountClicks(): Observable<Unit>
  }

  val events: Relay<SettingsEvent>
    get() = eventsSubject
  private val eventsSubject: PublishRelay<SettingsEvent> = PublishRelay.create()

  private val disposables = CompositeDisposable()

  fun bind(target: SettingsSource) {
    with(target) {
      val signOutEvents = signOutClicks()
          .compose(signOutTransformer)

      val deleteUserEvents = deleteAccountClicks()
          .compose(deleteUserTransformer)

      // Both results go into eventsSubject, so subscribers to events get them in arrival order
      // without knowing which stream produced them.
      disposables.addAll(
          signOutEvents.subscribe(eventsSubject::accept),
          deleteUserEvents.subscribe(eventsSubject::accept)
      )
    }
  }

  fun clear() {
    disposables.clear()
  }
}
