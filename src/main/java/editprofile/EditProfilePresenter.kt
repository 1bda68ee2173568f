/*
 * Feeds the view's save clicks through ProfilePicTransformer into the events relay, which the
 * fragment observes. bind subscribes and unbind clears the subscription.
 */
package editprofile

import app.user.UserInputAndProfilePicUri
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class EditProfilePresenter(
    private val editUserTransformer: ProfilePicTransformer
) {

    interface EditProfileView {
        fun saveClicks() : Observable<UserInputAndProfilePicUri>
    }

    private val disposables = CompositeDisposable()
    val events: Relay<EditProfileEvent> = PublishRelay.create<EditProfileEvent>()

    /**
     * Each bind adds one subscription. clear disposes them but keeps the composite usable, so bind
     * can run again after unbind.
     */
    fun bind(target: EditProfileView) {
        disposables.addAll(
            target.saveClicks()
                .compose(editUserTransformer)
                .subscribe(events::accept)
        )
    }

    fun unbind() {
        disposables.clear()
    }
}
