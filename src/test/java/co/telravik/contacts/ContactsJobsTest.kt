/*
 * Tests the contacts import screen opened from Home's menu. A ContentProvider registered under the
 * contacts authority answers queries from an in-memory SQLite table, and Rx io work is moved onto
 * the calling thread so loading ends within the test's idles. Each test seeds rows, signs a user
 * in, opens Home, selects the contacts item on Home's fragment and builds ContactsActivity from
 * the started intent. rows() lays the list out so every adapter position has a view, and shown()
 * turns each row into text for comparison.
 */
package co.telravik.contacts

import android.Manifest.permission.READ_CONTACTS
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sessions.SignedInUser
import co.telravik.sessions.R
import co.telravik.sessions.startHome
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Contacts as the app opens it: the feed menu's contacts item, over the device's contacts provider. */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {
    /** The device's contacts: each URI path is a table, queried as the real provider answers. */
    class DeviceContacts : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) makes a new in-memory database for each provider built. Its
         * one table, data, uses column names from ContactsContract.Data.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null)
            .apply { execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER)") }
        override fun onCreate() = true
        /**
         * The URI's last path segment is the table name, so only a URI ending in data finds a
         * table. The sort order is passed through, and no grouping or having is applied.
         */
        override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
            db.query(uri.lastPathSegment, columns, where, args, null, null, order)
        override fun getType(uri: Uri): String? = null
        /**
         * Writes change nothing: insert returns null, and update and delete report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    }

    private lateinit var screen: ContactsActivity

    /**
     * Trampoline runs io work at once on the subscribing thread, so contacts load during the
     * import tap.
     */
    @Before fun loadOnTheCallingThread() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    /**
     * Resets the scheduler handler so it does not carry over into other tests.
     */
    @After fun reset() = RxJavaPlugins.reset()

    /** Puts [rows] (contact id, name, mimetype, value, type) on the device and opens contacts from Home. */
    private fun openContacts(vararg rows: List<Any>) {
        // Creating the provider with this authority is what routes resolver queries for
        // ContactsContract.AUTHORITY to it.
        val provider = Robolectric.buildContentProvider(DeviceContacts::class.java).create(ContactsContract.AUTHORITY).get()
        // Each list binds to the five columns by position, so its order must be contact id, name,
        // mimetype, value, type.
        rows.forEach { provider.db.execSQL("INSERT INTO data VALUES (?, ?, ?, ?, ?)", it.toTypedArray()) }
        SignedInUser()
        val home = startHome()
        // The fragment's menu handler is called directly with a fake item, without going through
        // the toolbar.
        home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)!!.onOptionsItemSelected(RoboMenuItem(R.id.menu_contacts))
        screen = Robolectric.buildActivity(ContactsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun fragment() = screen.supportFragmentManager.findFragmentById(R.id.fragment_container) as ContactsFragment

    /** The row views of the list, laid out as the screen shows them. */
    private fun rows(): List<View> = screen.findViewById<RecyclerView>(R.id.contacts_recycler_view).run {
        // Without measure and layout the RecyclerView creates no child views, and
        // findViewHolderForAdapterPosition returns null. A height of 2000 fits every row these
        // tests use.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Each row as "name: email or phone" with a tick when its check shows, or "prompt". */
    private fun shown() = rows().map { row ->
        row.findViewById<TextView>(R.id.contact_user_name)?.let {
            "${it.text}: ${row.findViewById<TextView>(R.id.contact_phone_email).text}" +
                if (row.findViewById<View>(R.id.contact_selected_check).visibility == View.VISIBLE) " ✓" else ""
        } ?: "prompt"
    }

    private fun importContacts() {
        // single() also asserts that the prompt is the only row when import is tapped.
        rows().single().findViewById<View>(R.id.follow_import_contacts).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun grantedImportListsContactsWithEmailOrPhoneAndTapsToggleTheSelection() {
        openContacts(
            listOf("1", "Bo", Email.CONTENT_ITEM_TYPE, "bo@example.com", Email.TYPE_WORK),
            listOf("2", "Al", Phone.CONTENT_ITEM_TYPE, "555 0101", Phone.TYPE_MOBILE),
            listOf("3", "Cy", StructuredName.CONTENT_ITEM_TYPE, "Cy", 0)
        )
        // Before the permission is granted, only the prompt row shows.
        assertEquals(listOf("prompt"), shown())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS)
        importContacts()
        // Cy has only a name row, so it is left out. Al comes first although Bo was inserted
        // first, so the rows are ordered by name, not by insertion.
        assertEquals(listOf("Al: 555 0101", "Bo: bo@example.com"), shown())

        rows()[0].performClick()
        assertEquals(listOf("Al: 555 0101 ✓", "Bo: bo@example.com"), shown())
        // The selected contact carries its number and its phone type as a PhoneNumber method.
        assertEquals(listOf(Contact("2", "Al", Contact.ContactMethod.PhoneNumber("555 0101", Phone.TYPE_MOBILE))),
            fragment().getSelectedContacts().map { it.contact })
        // Tapping Bo and then Al again leaves only Bo selected, because a second tap deselects a
        // row.
        rows()[1].performClick()
        rows()[0].performClick()
        assertEquals(listOf("Al: 555 0101", "Bo: bo@example.com ✓"), shown())
        assertEquals(listOf("Bo"), fragment().getSelectedContacts().map { it.contact.name })
    }

    @Test
    fun deniedPermissionOrNoContactWithEmailOrPhoneKeepsOnlyThePrompt() {
        openContacts(listOf("3", "Cy", StructuredName.CONTENT_ITEM_TYPE, "Cy", 0))
        importContacts()
        // Without the permission, the first import asks for READ_CONTACTS instead of loading.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(READ_CONTACTS), request.requestedPermissions.toList())
        // Robolectric does not answer the request on its own, so the denial is passed to the
        // activity directly.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("prompt"), shown())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS)
        // Even with the permission granted, no contact on the device has an email or phone, so the
        // prompt stays.
        importContacts()
        assertEquals(listOf("prompt"), shown())
    }
}
