package view.clicks

import android.view.View
import app.util.threading.MainThreadGuard
import o9.b_2
import o9.e_2
import p9.a_2

internal class ClickObservable(private val view: View): b_2<Unit>() {

    override fun z(observer: e_2<in Unit>) {
        // If the guard rejects, no listener is installed and nothing is emitted.
        if(MainThreadGuard.checkMainThread(observer)) {
            val listener = ClickListener(view, observer)
            // Handed to the observer before the listener is attached to the view.
            observer.c(listener)
            view.setOnClickListener(listener);
        }
    }

    private class ClickListener(private val view: View,
                                private val observer: e_2<in Unit>): a_2(), View.OnClickListener {

        /**
         * Clears the view's listener even if another has been set since.
         */
        override fun b() {
            view.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            if(!a()) {
                observer.d(Unit)
            }
        }

    }
}
