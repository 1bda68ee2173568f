/*
 * List row that holds the import-contacts button; binding ignores the item and only wires the
 * button's click to the callback given at construction.
 */
package co.telravik.contacts

import android.view.View
import android.widget.Button
import co.telravik.sessions.R

class ImportContactsViewHolder(
    itemView: View,
    private val onImportContactsClick: () -> Unit
) : SessionSaveRequest(itemView, null) {

    private val importButton: Button = itemView.findViewById(R.id.follow_import_contacts)

    override fun bind(item: ContactsListItem) {
        importButton.setOnClickListener { onImportContactsClick() }
    }
}
