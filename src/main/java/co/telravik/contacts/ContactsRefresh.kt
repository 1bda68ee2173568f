package co.telravik.contacts

import android.content.ContentResolver

/**
 * A request to read the device's contacts again, through this resolver.
 */
data class ContactsRefresh(val source: ContentResolver)
