package co.telravik.contacts

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the contacts list's view holders. The second argument, which the import prompt
 * passes as null, is not used.
 */
abstract class SessionSaveRequest(itemView: View, @Suppress("UNUSED_PARAMETER") unused: Any? = null) :
    RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: ContactsListItem)
}
