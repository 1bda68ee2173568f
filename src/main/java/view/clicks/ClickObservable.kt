package view.clicks

import android.view.View
import app.util.threading.MainThreadGuard
import io.reactivex.Observable as b_2
import io.reactivex.Observer as e_2
import io.reactivex.android.MainThreadDisposable as a_2

internal class ClickObservable(private val view: View): b_2<Unit>() {

    override fun subscribeActual(observer: e_2<in Unit>) {
        // If the guard rejects, no listener is installed and nothing is emitted.
        if(MainThreadGuard.checkMainThread(observer)) {
            val listener = ClickListener(view, observer)
            // Handed to the observer before the listener is attached to the view.
            observer.onSubscribe(listener)
            view.setOnClickListener(listener);
        }
    }

    private class ClickListener(private val view: View,
                                private val observer: e_2<in Unit>): a_2(), View.OnClickListener {

        /**
         * Clears the view's listener even if another has been set since.
         */
        override fun onDispose() {
            view.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            if(!isDisposed()) {
                observer.onNext(Unit)
            }
        }

    }
}
