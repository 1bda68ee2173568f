/*
 * Shows one contact row with its name, its email address or phone number, and a selection check
 * mark, forwarding taps on the row to the click lambda given at construction.
 */
package co.telravik.contacts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.telravik.sessions.R

class ContactViewHolder(itemView: View, private val contactClick : (ContactsListItem.ContactItem) -> Unit)
    : SessionSaveRequest(itemView)
{
    private lateinit var contactItem: ContactsListItem.ContactItem

    private val contactNameView : TextView = itemView.findViewById(R.id.contact_user_name)
    private val contactInfoView : TextView = itemView.findViewById(R.id.contact_phone_email)
    private val selectedCheckView: ImageView = itemView.findViewById(R.id.contact_selected_check)

    override fun bind(item: ContactsListItem) {
        // The cast throws if an import prompt item is bound here; the adapter hands only
        // non-import view types to this holder.
        contactItem = item as ContactsListItem.ContactItem
        val contact = contactItem.contact
        contactNameView.text = contact.name
        contactInfoView.text = when(val method = contact.emailOrPhone) {
            is Contact.ContactMethod.Email -> method.address
            is Contact.ContactMethod.PhoneNumber -> method.number
        }
        selectedCheckView.visibility = if (contactItem.isSelected) {
            View.VISIBLE
        }
        else {
            // GONE rather than INVISIBLE, so unselected rows reserve no space for the check.
            View.GONE
        }

        // Set on every bind because holders are recycled, so a click reports the item most
        // recently bound.
        itemView.setOnClickListener(this::onContactClicked)
    }

    private fun onContactClicked(view: View) = contactClick(contactItem)

}
