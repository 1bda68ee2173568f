/*
 * Fragment helpers that cast the host activity to AppCompatActivity, resolve colors through its
 * resources and show a generic error snackbar; the @JvmName wrappers expose them to Java.
 */
package app.util

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import co.telravik.sessions.R
import com.google.android.material.snackbar.Snackbar

fun Fragment.requireAppCompatActivity() = activity as AppCompatActivity
@JvmName("requireAppCompatActivityOf")
fun requireAppCompatActivity(fragment: Fragment) = fragment.requireAppCompatActivity()
fun Fragment.resolveColor(resId: Int) = ResourcesCompat.getColor(requireAppCompatActivity().resources, resId, null)
fun Fragment.showFragmentSnackbar(group: ViewGroup?) {
    // group must not be null, or this throws NullPointerException.
    Snackbar.make(group!!, getString(R.string.generic_error),
            Snackbar.LENGTH_LONG)
            .show()
}

@JvmName("showFragmentSnackbarOf")
fun showFragmentSnackbar(fragment: Fragment, group: ViewGroup?) = fragment.showFragmentSnackbar(group)
