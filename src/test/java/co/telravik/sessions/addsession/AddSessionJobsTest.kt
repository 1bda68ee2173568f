/*
 * Drives AddSessionActivity in add and edit mode and checks what reaches Firestore. Each test gets
 * a fresh signed-in user whose document gains an instrument and whose local cache is filled from
 * that document. The form is opened from Home, through its menu or a feed item's more menu, by
 * following the intent Home started for a result. Pickers are read from the latest dialog after
 * idling, and results are checked in the sessions and feed subcollections and in the stats on the
 * user document.
 */
package co.telravik.sessions.addsession

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.sessions.SignedInUser
import app.sessions.emitted
import app.sessions.stored
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.model.User
import co.telravik.sessions.startHome
import mobi.upod.timedurationpicker.TimeDurationPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import session.model.EditSessionModel

/** Adding and editing a session through the form that the feed opens. */
@RunWith(RobolectricTestRunner::class)
class AddSessionJobsTest {
    /**
     * JUnit makes a new instance for each test, so this initialiser gives every test its own
     * account.
     */
    private val me = SignedInUser().apply {
        doc.update("instrument", "Cello")
        // Saves the document, now holding its instrument, into the local cache that the repository
        // also uses.
        cache.saveUser(User.fromMap(doc.stored()!!))
    }
    private val sessions = me.doc.collection("sessions")

    private fun idle() = shadowOf(getMainLooper()).idle()
    @Suppress("UNCHECKED_CAST")
    private fun <T : Dialog> latest(): T = idle().let { ShadowDialog.getLatestDialog() as T }
    /**
     * The pickers are framework dialogs, so the cast is to android.app.AlertDialog, not the
     * appcompat class imported above.
     */
    private fun Dialog.ok() = (this as android.app.AlertDialog).getButton(BUTTON_POSITIVE).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads total sessions and total minutes from the stored document, so the checks see what was
     * written.
     */
    private fun stats() = User.fromMap(me.doc.stored()!!).stats.let { listOf(it.totalSessions, it.totalTime.toMinutes()) }

    /** Opens the form that [home] started for a result. */
    private fun follow(home: HomeActivity): Pair<IntentForResult, AddSessionActivity> {
        // The form is started for a result, so its intent is in the for-result queue.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(AddSessionActivity::class.java.name, started.intent.component!!.className)
        return started to Robolectric.buildActivity(AddSessionActivity::class.java, started.intent).setup().get().also { idle() }
    }

    /** Taps the date (0) or time (1) part of the form's date-and-time line. */
    private fun Activity.tapDateTime(part: Int) = findViewById<TextView>(R.id.add_session_session_date_time).let {
        (it.text as Spanned).getSpans(0, it.text.length, ClickableSpan::class.java)[part].onClick(it)
    }

    private fun Activity.pickDuration(minutes: Long) {
        findViewById<View>(R.id.add_session_session_duration).performClick()
        // The duration is set in milliseconds: 75 minutes is 75 × 60,000 = 4,500,000.
        latest<TimeDurationPickerDialog>().apply { durationInput.setDuration(minutes * 60_000) }.ok()
    }

    private fun Activity.save() = findViewById<View>(R.id.add_session_save_button).performClick().also { idle() }

    /** A session of 30 minutes on 13 March 2024 at 18:00, saved as the add job saves it; its id. */
    private fun seeded(): String {
        // Runs the transformer directly instead of the form. emitted() idles the looper so the
        // write completes before the query below.
        AddSessionTransformer(FirestoreAddSessionClient(me.auth, me.cache), me.repository)
            .emitted(AddSessionInput(Duration.ofMinutes(30), LocalDate.of(2024, 3, 13), LocalTime.of(18, 0), "Cello", "Scales"))
        // single() also confirms that exactly one session was written.
        return sessions.get().result!!.single().id
    }

    /** Home, then Edit in the more menu of the first session on the feed. */
    private fun editFromFeed(): Pair<IntentForResult, AddSessionActivity> {
        val home = startHome()
        val list = home.findViewById<RecyclerView>(R.id.feed_recycler_view)
        // measure(0, 0) passes unspecified specs. The layout then gives the list a screen-sized
        // frame so position 0 has a view.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.session_more_button).performClick()
        // Clicks position 1 of the more menu, which is Edit.
        latest<AlertDialog>().listView.performItemClick(null, 1, 1)
        idle()
        return follow(home)
    }

    @Test
    fun addFromTheFeedMenuSavesTheSessionItsFeedCopyAndTheStats() {
        val home = startHome()
        shadowOf(home).clickMenuItem(R.id.menu_add_session)
        val (started, add) = follow(home)
        assertEquals("Add session", add.findViewById<Toolbar>(R.id.add_session_toolbar).title)
        assertEquals("Cello", add.text(R.id.add_session_instrument))

        add.tapDateTime(0)
        // DatePickerDialog counts months from zero, so 2 is March.
        latest<DatePickerDialog>().apply { updateDate(2024, 2, 13) }.ok()
        add.tapDateTime(1)
        latest<TimePickerDialog>().apply { updateTime(18, 5) }.ok()
        add.pickDuration(75)
        // The picked 18:05 reads as 6:05 PM, and 75 minutes reads as 1 hour 15 minutes.
        assertEquals(listOf("March 13, 2024 at 6:05 PM", "1 hour 15 minutes"),
            listOf(add.text(R.id.add_session_session_date_time), add.text(R.id.add_session_session_duration)))
        add.findViewById<TextView>(R.id.add_session_notes).text = "Scales"
        add.save()

        assertTrue(add.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val saved = sessions.get().result!!.single()
        // The feed copy has the session's id and exactly the same data.
        assertEquals(saved.data, me.doc.collection("feed").document(saved.id).stored())
        // The duration is stored in milliseconds: 75 × 60,000 = 4,500,000.
        assertEquals(listOf(75 * 60_000L, "Cello", "Scales"), listOf(saved.data["duration"], saved.data["instrument"], saved.data["notes"]))
        assertEquals(listOf(1L, 75L), stats())

        // Hands the OK result back to Home, which then shows the new session's notes in its feed.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("Scales", home.text(R.id.session_notes))
    }

    @Test
    fun editFromTheMoreMenuChangesTimeAndDurationAndMovesTheStats() {
        val id = seeded()
        val (started, edit) = editFromFeed()
        // The edit intent carries the seeded session, with its id, as a serialised
        // EditSessionModel.
        assertEquals(EditSessionModel(id, Duration.ofMinutes(30), LocalDate.of(2024, 3, 13), LocalTime.of(18, 0), "Cello", "Scales"),
            started.intent.getSerializableExtra("sessionToEdit"))
        assertEquals("Edit session", edit.findViewById<Toolbar>(R.id.add_session_toolbar).title)
        assertEquals("Scales", edit.text(R.id.add_session_notes))

        edit.tapDateTime(1)
        // The picker opens at the session's own hour, 18.
        latest<TimePickerDialog>().apply { assertEquals(18, shadowOf(this).hourOfDay); updateTime(9, 15) }.ok()
        edit.pickDuration(45)
        edit.save()

        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val session = sessions.document(id).stored()!!
        assertEquals(session, me.doc.collection("feed").document(id).stored())
        assertEquals(45 * 60_000L, session["duration"])
        // The stats move instead of adding up: there is still one session, and its minutes go from
        // 30 to 45.
        assertEquals(listOf(1L, 45L), stats())
    }

    @Test
    fun aPickerOpenWhenTheFormIsRecreatedClosesAndCanBeOpenedAgain() {
        val home = startHome()
        shadowOf(home).clickMenuItem(R.id.menu_add_session)
        val form = Robolectric.buildActivity(AddSessionActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup()
        form.get().tapDateTime(1)
        idle()
        // Recreating while the time picker is open must not leave its fragment behind.
        form.recreate()
        idle()
        assertNull(form.get().supportFragmentManager.findFragmentByTag("TimePickerFragment"))
        form.get().tapDateTime(1)
        latest<TimePickerDialog>().apply { updateTime(7, 30) }.ok()
        assertTrue(form.get().text(R.id.add_session_session_date_time).endsWith("7:30 AM"))
    }

    @Test
    fun aFailedSaveShowsTheSnackbarAndKeepsTheForm() {
        val id = seeded()
        val (_, edit) = editFromFeed()
        edit.pickDuration(45)
        // The session is deleted elsewhere before the edit is saved.
        sessions.document(id).delete()
        edit.save()

        // After a failed save, the form stays open with the user's edits and Save is enabled
        // again.
        assertFalse(edit.isFinishing)
        assertEquals(edit.getString(R.string.generic_error), edit.text(com.google.android.material.R.id.snackbar_text))
        assertTrue(edit.findViewById<View>(R.id.add_session_save_button).isEnabled)
        assertEquals(listOf("45 minutes", "Scales"), listOf(edit.text(R.id.add_session_session_duration), edit.text(R.id.add_session_notes)))
        // The stats still show the seeded single session of 30 minutes.
        assertEquals(listOf(1L, 30L), stats())
    }
}
