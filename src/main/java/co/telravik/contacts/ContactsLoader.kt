package co.telravik.contacts

import android.content.ContentResolver
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data

/**
 * Reads the device's contacts that have a name and an email or phone number, one per contact.
 */
class ContactsLoader(private val source: ContentResolver) {

    fun load(): List<Contact> {
        val contacts = mutableListOf<Contact>()
        source.query(
            Data.CONTENT_URI,
            arrayOf(Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2),
            "${Data.MIMETYPE} IN (?, ?)",
            arrayOf(Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE),
            Data.DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(1) ?: continue
                val value = cursor.getString(3) ?: continue
                // Email.TYPE and Phone.TYPE are both the DATA2 column.
                val method = if (cursor.getString(2) == Email.CONTENT_ITEM_TYPE) {
                    Contact.ContactMethod.Email(value, cursor.getInt(4))
                } else {
                    Contact.ContactMethod.PhoneNumber(value, cursor.getInt(4))
                }
                contacts.add(Contact(cursor.getString(0), name, method))
            }
        }
        // The list's selection is keyed by contact id, so each contact shows once.
        return contacts.distinctBy { it.id }
    }
}
