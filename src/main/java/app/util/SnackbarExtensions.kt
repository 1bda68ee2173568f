package app.util

import android.widget.EditText
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import co.telravik.sessions.R
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a long snackbar with themed background and text colors, up to two lines of text and an action.
 */
fun CoordinatorLayout.showStyledSnackbar(text: String, action: () -> Unit) {
    // Background and text colors are applied to the snackbar's view before it shows.
    val snackbar = Snackbar.make(this, text, Snackbar.LENGTH_LONG)
    snackbar.view.apply {
        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.snackbar_background, null))
        // Casts fail if the Material layout lacks these view ids.
        val textView = findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.snackbar_text, null))
        // Allows up to two lines instead of the default single line.
        textView.maxLines = 2
        val actionTextView = findViewById(com.google.android.material.R.id.snackbar_action) as TextView
        actionTextView.setTextColor(ResourcesCompat.getColor(actionTextView.resources, R.color.snackbar_text, null))
    }
    snackbar.setAction(R.string.snackbar_action) {
        action()
    }
    snackbar.show()
}

/**
 * Extension to get text from EditText as String.
 */
fun EditText.getTextString(): String = text.toString()

@JvmName("getTextStringOf")
fun getTextString(editText: EditText) = editText.getTextString()
