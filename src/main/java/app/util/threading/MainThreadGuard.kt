/*
 * Returns true on the main looper. Otherwise it calls onSubscribe and then onError on the
 * observer, as Rx requires, and returns false.
 */
package app.util.threading

import android.os.Looper
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

object MainThreadGuard {

  fun checkMainThread(observer: Observer<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      observer.onSubscribe(Disposables.empty())
      observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
      return false
    }
    return true
  }
}
