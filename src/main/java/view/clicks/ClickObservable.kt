/*
 * Turns a view's clicks into an Observable that emits Unit on each click. On subscribe it installs
 * a click listener that also acts as the subscription's disposable.
 */
package view.clicks

import android.view.View
import app.util.threading.MainThreadGuard
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

internal class ClickObservable(private val view: View): Observable<Unit>() {

    override fun subscribeActual(observer: Observer<in Unit>) {
        // When the guard returns false, no listener is installed.
        if(MainThreadGuard.checkMainThread(observer)) {
            val listener = ClickListener(view, observer)
            // The observer receives the disposable before any click can reach it.
            observer.onSubscribe(listener)
            view.setOnClickListener(listener);
        }
    }

    private class ClickListener(private val view: View,
                                private val observer: Observer<in Unit>): MainThreadDisposable(), View.OnClickListener {

        override fun onDispose() {
            view.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            // Clicks that arrive after disposal are dropped.
            if(!isDisposed()) {
                observer.onNext(Unit)
            }
        }

    }
}
