/*
 * A clickable text span that runs a given action when tapped.
 */
package co.telravik.sessions.addsession

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ColoredClickableSpan(
    private val color: Int,
    private val onClick: () -> Unit
) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick.invoke()
    }

    /**
     * Only the text color is set and super is not called, so the default link styling is not
     * applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
    }
}
