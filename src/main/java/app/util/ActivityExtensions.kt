/*
 * Sets the activity's result code, then finishes it, returning the activity.
 */
package app.util

import android.app.Activity

fun Activity.finishWithResult(resultCode: Int) = this.apply {
    setResult(resultCode)
    finish()
}
