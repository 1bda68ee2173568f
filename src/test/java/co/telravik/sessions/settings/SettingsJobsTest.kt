/*
 * Runs the settings and edit-profile screens end to end under Robolectric, reaching
 * SettingsActivity from the menu of home's profile tab. Helpers open the screen, lay out lists so
 * that rows bind, click rows, read the latest dialog and follow the restart through the launch
 * screen to sign-in. Each test taps through one job and then checks the user's stored document and
 * the cached user in the userPrefs preferences. The jobs covered are sign out, account deletion,
 * the three web pages, profile edits, picture upload and the failure paths. The main looper is
 * idled after each tap so that queued work and fragment changes finish before the checks run.
 */
package co.telravik.sessions.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.sessions.SignedInUser
import app.sessions.stored
import app.util.appPreferences
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.LaunchActivity
import co.telravik.sessions.R
import co.telravik.sessions.settings.SettingsItem.LinkItem.LegalNoticesItem
import co.telravik.sessions.settings.SettingsItem.LinkItem.PrivacyPolicyItem
import co.telravik.sessions.settings.SettingsItem.LinkItem.TermsItem
import co.telravik.sessions.signin.SignInActivity
import co.telravik.sessions.startHome
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.PicassoProvider
import editprofile.EditProfileFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * The display name Ann is what the edit screen must prefill.
     */
    private val me = SignedInUser("Ann")
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Set by open and kept so that the edit-profile test can hand the settings result back to
     * home.
     */
    private lateinit var home: HomeActivity

    /**
     * Runs every task queued on the main looper, so taps, results and fragment transactions take
     * effect only after this call.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * This is the raw cached user entry, and null means the cache is empty.
     */
    private fun cachedUser() = app.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).getString("user", null)

    /** Home's profile tab, then its menu [item], and the SettingsActivity it starts for a result. */
    private fun open(item: Int): SettingsActivity {
        home = startHome()
        home.findViewById<View>(R.id.action_profile).performClick()
        idle()
        // Home only records the started settings intent, so the next lines build SettingsActivity
        // from that intent themselves.
        shadowOf(home).clickMenuItem(item)
        val started = shadowOf(home).nextStartedActivityForResult
        // setup() takes the activity through create, start and resume, and idling afterwards lets
        // its first fragment attach.
        return Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get().also { idle() }
    }

    /** The fragment's list [id], laid out tall enough to hold every row. */
    private fun Fragment.rows(id: Int): RecyclerView = requireView().findViewById<RecyclerView>(id).apply {
        // Views have no size unless they are measured, so without this step the RecyclerView binds
        // no rows and findViewHolderForAdapterPosition returns null. A height of 4000 pixels holds
        // every settings row.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * This is the fragment now in the settings container, and the non-null assertion fails if none
     * is attached.
     */
    private fun SettingsActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)!!

    /** Clicks the settings list's row [row] ("Edit Profile", 3 pages, "Sign Out", "Delete Account"). */
    private fun SettingsActivity.clickRow(row: Int) {
        // The click goes to the row's license_name view, and the non-null assertion fails when the
        // row is not bound.
        shown().rows(R.id.settings_recycler_view).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.license_name).performClick()
        idle()
    }

    /**
     * Casting fails unless the most recent dialog is an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The launch screen [activity] restarted, and where it went. */
    private fun assertRestartedToSignIn(activity: Activity) {
        // The finished screen must have started the launch activity with skipSplash set, and
        // building that launch activity must then start sign-in.
        val launch = shadowOf(activity).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        assertTrue(launch.getBooleanExtra("skipSplash", false))
        val launched = Robolectric.buildActivity(LaunchActivity::class.java, launch).setup().get()
        assertEquals(SignInActivity::class.java.name, shadowOf(launched).nextStartedActivity.component!!.className)
    }

    private fun EditProfileFragment.field(id: Int) = requireView().findViewById<EditText>(id)

    private fun EditProfileFragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }

    /** Taps [view] of the edit screen and answers the image chooser it starts with [picture]. */
    private fun SettingsActivity.pick(edit: EditProfileFragment, view: Int, picture: File) {
        // Android installs the manifest's PicassoProvider before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "co.telravik.sessions.com.squareup.picasso")
        edit.click(view)
        // The chooser is started for a result and must ask for GET_CONTENT of any image type. The
        // file Uri is then delivered back with RESULT_OK, as a real chooser would deliver it.
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(picker.action, picker.type))
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    @Test
    fun signOutClearsTheCachedUserTokenAndPreferencesAndReachesSignIn() {
        val settings = open(R.id.action_settings)
        // A flag is written first so that the later empty check shows sign out cleared app
        // preferences.
        app.appPreferences.edit().putBoolean("seen", true).apply()
        assertTrue(cachedUser() != null)
        // Before sign out, the stored fcmTokens list holds exactly this device's messaging token.
        assertEquals(listOf(FirebaseMessaging.getInstance().token.result), me.doc.stored()!!["fcmTokens"])
        // Row 4 is Sign Out, because Edit Profile is row 0 and the three pages are rows 1 to 3.
        settings.clickRow(4)
        assertNull(cachedUser())
        assertEquals(emptyList<String>(), me.doc.stored()!!["fcmTokens"])
        assertTrue(app.appPreferences.all.isEmpty())
        assertFalse(me.auth.isSignedIn)
        assertRestartedToSignIn(settings)
    }

    @Test
    fun deleteAccountAsksFirstThenRemovesTheUserAndReachesSignIn() {
        val settings = open(R.id.action_settings)
        // Row 5 is Delete Account, and cancelling with the negative button must leave the user
        // document in place.
        settings.clickRow(5)
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(me.doc.stored() != null)
        settings.clickRow(5)
        // Confirming removes the user document and the cached user, then restarts to sign-in.
        dialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertNull(me.doc.stored())
        assertNull(cachedUser())
        assertRestartedToSignIn(settings)
    }

    @Test
    fun eachPageItemOpensItsUrlUpReturnsToTheListAndUpThereFinishes() {
        val settings = open(R.id.action_settings)
        // Rows 1 to 3 hold privacy policy, terms and legal notices in that order, hence row + 1.
        for ((row, item) in listOf(PrivacyPolicyItem, TermsItem, LegalNoticesItem).withIndex()) {
            settings.clickRow(row + 1)
            val page = settings.shown() as SettingsWebFragment
            assertEquals(item.title, page.requireView().findViewById<Toolbar>(R.id.settings_webview_toolbar).title)
            assertEquals(item.url, shadowOf(page.requireView().findViewById<WebView>(R.id.settings_webview)).lastLoadedUrl)
            // Up from a page pops back to the settings list, and Up on the list itself finishes
            // the activity.
            shadowOf(settings).clickMenuItem(android.R.id.home)
            idle()
            assertTrue(settings.shown() is SettingsFragment)
        }
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun editProfileSavesNameBioLocationAndInstrumentAndTheProfileShowsThem() {
        val settings = open(R.id.action_edit_profile)
        val edit = settings.shown() as EditProfileFragment
        assertEquals("Ann", edit.field(R.id.edit_profile_name).text.toString())
        edit.field(R.id.edit_profile_name).setText("Anna")
        edit.field(R.id.edit_profile_location).setText("Oslo")
        edit.field(R.id.edit_profile_instrument).setText("Cello")
        // 600 characters are typed but 500 are saved, so the bio is cut to 500.
        edit.field(R.id.edit_profile_bio).setText("b".repeat(600))
        edit.click(R.id.edit_profile_save_button)
        assertEquals(listOf("Anna", "Oslo", "Cello", "b".repeat(500)), listOf("displayName", "location", "instrument", "bio").map { me.doc.stored()!![it] })
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)

        // Passes the settings result back to home so that home reloads the profile.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null)
        idle()
        // Row 0 of the profile list is the header that shows location, instrument and bio.
        val header = home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)!!.rows(R.id.profile_recycler_view)
            .findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Oslo", "Cello", "b".repeat(500)), listOf(R.id.profile_location, R.id.profile_instrument, R.id.profile_bio).map { header.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun thePickedPictureIsUploadedAndTheProfileGetsItsUrl() {
        val settings = open(R.id.action_settings)
        settings.clickRow(0)
        val edit = settings.shown() as EditProfileFragment
        // The temp file's text is read back later through the stored URL.
        settings.pick(edit, R.id.edit_profile_change_photo_text, File.createTempFile("pic", ".jpg").apply { writeText("jpeg bytes") })
        edit.click(R.id.edit_profile_save_button)
        val url = me.doc.stored()!!["profilePicUrl"] as String
        // The stored URL parses to a local path whose content equals the picked file.
        assertEquals("jpeg bytes", File(Uri.parse(url).path!!).readText())
        assertTrue(url.contains(me.uid))
        // The same URL must also be in the cached user entry.
        assertTrue(cachedUser()!!.contains(url))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun editProfileNeedsACachedUserAndANameAndSavesTheRestWhenThePictureFailsToUpload() {
        val settings = open(R.id.action_settings)
        val cached = cachedUser()
        // With the cached user removed, Edit Profile shows an error dialog and the settings list
        // stays shown.
        app.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit().remove("user").apply()
        settings.clickRow(0)
        assertEquals(app.getString(R.string.no_cached_user_message), message())
        assertTrue(settings.shown() is SettingsFragment)

        // Putting the saved entry back lets the edit screen open.
        app.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit().putString("user", cached).apply()
        settings.clickRow(0)
        val edit = settings.shown() as EditProfileFragment
        edit.field(R.id.edit_profile_name).setText("")
        edit.field(R.id.edit_profile_location).setText("Oslo")
        // The dialog count is taken before saving, so the check below proves an empty name adds
        // exactly one dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        edit.click(R.id.edit_profile_save_button)
        assertEquals(app.getString(R.string.name_required), message())
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        // Location is still unset, so nothing was saved while the name was empty.
        assertEquals(null, me.doc.stored()!!["location"])
        assertFalse(settings.isFinishing)

        // The picture comes through the profile-pic view this time, and its path does not exist,
        // so the upload fails. The save still writes the name and location, leaves profilePicUrl
        // unset and finishes.
        settings.pick(edit, R.id.edit_profile_profile_pic, File("/nonexistent/pic.jpg"))
        edit.field(R.id.edit_profile_name).setText("Anna")
        edit.click(R.id.edit_profile_save_button)
        assertEquals(listOf("Anna", "Oslo", null), listOf("displayName", "location", "profilePicUrl").map { me.doc.stored()!![it] })
        assertTrue(settings.isFinishing)
    }
}
