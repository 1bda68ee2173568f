/*
 * Drives the profile screens from Home in Robolectric. Each test seeds users, sessions and follow
 * documents in the store, starts Home, and clicks through tabs, lists and dialogs. It then checks
 * both the stored documents and the bound rows. Rows are read by adapter position after forcing a
 * tall layout, with row 0 as the profile header and sessions from row 2 on. Started activities are
 * caught through the shadow activity and answered with RESULT_OK so the screen reloads. Every
 * click helper idles the main looper afterwards so posted work finishes before the next assertion.
 */
package app.profile

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.comments.CommentsFragment
import app.likes.LikesFragment
import app.sessions.SignedInUser
import app.sessions.stored
import app.sessions.users
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.addsession.AddSessionActivity
import co.telravik.sessions.model.User
import co.telravik.sessions.model.UsageStats
import co.telravik.sessions.settings.SettingsActivity
import co.telravik.sessions.startHome
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.R as MaterialR
import com.google.firebase.firestore.SetOptions
import com.squareup.picasso.PicassoProvider
import java.time.Duration.ofSeconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Duration
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import session.model.MiniUser
import session.model.Session

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private val me = SignedInUser("Ann")

    private fun idle() = shadowOf(getMainLooper()).idle()

    /** Stores 45-minute sessions [daysAgo] days back for [uid], and the user with the stats they make. */
    private fun practise(uid: String, name: String, vararg daysAgo: Long, more: User.() -> User = { this }) {
        // Stats start empty and add each session's date and 45 minutes, so days 0 and 1 give two
        // sessions and 90 minutes in total.
        var stats = UsageStats.empty()
        for (days in daysAgo) {
            val time = ZonedDateTime.now(ZoneOffset.UTC).minusDays(days)
            // The id pattern matches session(days) below, so tests can reach a session by its age.
            val session = Session("s$days-$uid", name, uid, Duration.ofMinutes(45), ZoneOffset.UTC,
                time.toInstant().toEpochMilli(), "Cello", "notes $days", profilePicUrl = null)
            users.document(uid).collection("sessions").document(session.id).set(session.toMap())
            stats = stats.addSession(time.toLocalDate(), session.duration)
        }
        // The user is written last so its stats cover every session; more can change other fields
        // first.
        users.document(uid).set(User(uid, name, stats = stats).more().toMap())
    }

    private fun session(days: Long) = me.doc.collection("sessions").document("s$days-${me.uid}")

    /**
     * The fragment in Home's container; the call asserts that one is shown.
     */
    private fun HomeActivity.shown() = supportFragmentManager.findFragmentById(R.id.home_fragment_container)!!

    /**
     * Clicks the view and then idles, so the click's posted work finishes.
     */
    private fun HomeActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun profileTab() = startHome().apply { click(R.id.action_profile) }

    /** The shown list, laid out tall enough to hold every row. */
    private fun HomeActivity.rows(id: Int = R.id.profile_recycler_view): RecyclerView =
        shown().requireView().findViewById<RecyclerView>(id).apply {
            // At 20000 pixels every row gets a view holder, since findViewHolderForAdapterPosition
            // finds only rows that have been laid out.
            measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(20000, EXACTLY))
            layout(0, 0, 1080, 20000)
        }

    /**
     * With no id, the whole row view is returned.
     */
    private fun RecyclerView.view(row: Int, id: Int? = null): View =
        findViewHolderForAdapterPosition(row)!!.itemView.let { if (id == null) it else it.findViewById(id) }

    private fun RecyclerView.text(row: Int, id: Int) = (view(row, id) as TextView).text.toString()

    /**
     * Collects the text of id in every row from index from to the end.
     */
    private fun RecyclerView.texts(id: Int, from: Int = 0) = (from until adapter!!.itemCount).map { text(it, id) }

    private fun RecyclerView.click(row: Int, id: Int? = null) = view(row, id).performClick().also { idle() }

    /**
     * Takes the next activity Home started for a result and asserts its class.
     */
    private fun HomeActivity.started(activity: Class<*>) =
        shadowOf(this).nextStartedActivityForResult.intent.also { assertEquals(activity.name, it.component!!.className) }

    /**
     * Delivers RESULT_OK for that intent back to Home, then idles.
     */
    private fun HomeActivity.resultOk(intent: Intent) = shadowOf(this).receiveResult(intent, Activity.RESULT_OK, null).also { idle() }

    private fun RecyclerView.visible(row: Int, id: Int) = view(row, id).visibility == View.VISIBLE

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun answer(button: Int) = dialog().getButton(button).performClick().also { idle() }

    private fun HomeActivity.title(id: Int) = shown().requireView().findViewById<Toolbar>(id).title.toString()

    @Test
    fun ownProfileTabShowsHeaderStatsAndSessionsFromTheStore() {
        practise(me.uid, "Ann", 0, 1) { copy(location = "Oslo", instrument = "Cello", bio = "Hi", followersCount = 3, followingCount = 2) }
        // Row 0 is the header: the letter is the first letter of the name, and two 45-minute
        // sessions give 2 sessions and 1h 30m.
        val rows = profileTab().rows()
        assertEquals(listOf("A", "Oslo", "Cello", "Hi", "3", "2", "2", "1h 30m"), listOf(R.id.profile_profile_pic_letter, R.id.profile_location, R.id.profile_instrument,
            R.id.profile_bio, R.id.profile_followers_value, R.id.profile_following_value, R.id.stats_total_sessions_value,
            R.id.stats_total_practice_time_value).map { rows.text(0, it) })
        // The weekly chart has 8 bars and the monthly chart 6; both sessions fall inside each
        // chart, so the bar values add up to their 90 minutes.
        for ((chart, bars) in listOf(R.id.stats_weekly_practice_chart to 8, R.id.stats_monthly_practice_chart to 6)) {
            val values = (rows.view(0, chart) as BarChart).data.dataSets[0].values
            assertEquals(bars, values.size)
            assertEquals(90f, values.map { it.y }.sum())
        }
        // Sessions start at row 2, newest first.
        assertEquals(listOf("notes 0", "notes 1"), rows.texts(R.id.session_notes, 2))
    }

    @Test
    fun profileSessionsLikeUnlikeAndOpenLikersAndComments() {
        practise(me.uid, "Ann", 0)
        val home = profileTab()
        // Row 2 is today's session: a first tap likes it, a second tap unlikes it, and the likes
        // label follows the count.
        home.rows().click(2, R.id.session_like_button)
        assertEquals(mapOf(me.uid to true), session(0).stored()!!["likes"])
        assertEquals("1 like", home.rows().text(2, R.id.session_likes_text))
        home.rows().click(2, R.id.session_like_button)
        assertEquals(emptyMap<String, Boolean>(), session(0).stored()!!["likes"])
        assertEquals("0 likes", home.rows().text(2, R.id.session_likes_text))

        home.rows().click(2, R.id.session_likes_text)
        assertTrue(home.shown() is LikesFragment)
        // Back returns from the likers list to the profile before the comments label is tried.
        home.onBackPressedDispatcher.onBackPressed()
        idle()
        home.rows().click(2, R.id.session_comments_text)
        assertEquals(session(0).id, (home.shown() as CommentsFragment).requireArguments().getString("sessionId"))
    }

    @Test
    fun aLikeNotificationOpensTheOwnProfileScrolledToTheLikedSession() {
        // Twenty-five sessions, one per day back to day 24, plus a like notification that points
        // at the day-10 session.
        practise(me.uid, "Ann", *(0L..24L).toList().toLongArray())
        me.doc.collection("notifications").document("n1").set(mapOf("type" to "like", "id" to "n1",
            "epochMilli" to System.currentTimeMillis(), "likerUid" to "x", "likerName" to "Bob", "sessionId" to session(10).id))
        val home = startHome()
        home.click(R.id.action_notifications)
        home.rows(R.id.notifications_recycler_view).click(0)
        // Two seconds give the open and the scroll to the liked session time to settle.
        shadowOf(getMainLooper()).idleFor(ofSeconds(2))
        val list = home.shown().requireView().findViewById<RecyclerView>(R.id.profile_recycler_view)
        // Sessions begin at row 2, newest first, so day 10 is row 12, and that row must be centred
        // in the list to within 2 pixels.
        assertEquals("notes 10", list.text(12, R.id.session_notes))
        assertEquals(list.height / 2f, list.findViewHolderForAdapterPosition(12)!!.itemView.run { (top + bottom) / 2f }, 2f)
        list.scrollToPosition(21)
        idle()
        // The 27 rows are the 2 leading rows plus all 25 sessions.
        assertEquals(27, list.adapter!!.itemCount)
    }

    @Test
    fun ownSessionMenuDeletesOrEditsAndTheToolbarMenuOpensEditProfileAndSettings() {
        practise(me.uid, "Ann", 0, 1)
        val home = profileTab()
        home.rows().click(2, R.id.session_more_button)
        // The first menu item deletes the session: its document goes, the stored session count
        // drops from 2 to 1, and only day 1 remains listed.
        dialog().listView.performItemClick(null, 0, 0)
        idle()
        assertNull(session(0).stored())
        assertEquals(1L, (me.doc.stored()!!["stats"] as Map<*, *>)["totalSessions"])
        assertEquals(listOf("notes 1"), home.rows().texts(R.id.session_notes, 2))

        home.rows().click(2, R.id.session_more_button)
        // The second item opens the session editor; the test edits the stored notes itself before
        // returning RESULT_OK, and the row then shows the new notes.
        dialog().listView.performItemClick(null, 1, 1)
        val editSession = home.started(AddSessionActivity::class.java)
        session(1).update("notes", "edited")
        home.resultOk(editSession)
        assertEquals("edited", home.rows().text(2, R.id.session_notes))

        shadowOf(home).clickMenuItem(R.id.action_edit_profile)
        val edit = home.started(SettingsActivity::class.java)
        assertTrue(edit.getBooleanExtra("editProfile", false))
        // Android installs the manifest's PicassoProvider before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "co.telravik.sessions.com.squareup.picasso")
        // Merging a location and a picture URL and then returning from settings refreshes the
        // header: the new location shows and the letter placeholder is hidden.
        me.doc.set(mapOf("location" to "Rome", "profilePicUrl" to "file:///pic.png"), SetOptions.merge())
        home.resultOk(edit)
        assertEquals("Rome", home.rows().text(0, R.id.profile_location))
        assertEquals(View.GONE, home.rows().view(0, R.id.profile_profile_pic_letter).visibility)
        shadowOf(home).clickMenuItem(R.id.action_settings)
        home.started(SettingsActivity::class.java)
    }

    @Test
    fun anotherUsersProfileFollowsAtOnceUnfollowsAfterConfirmingAndUndoesAFailedFollow() {
        // The id includes the signed-in uid, so each test gets its own other user.
        val bob = "bob-${me.uid}"
        practise(bob, "Bob", 0)
        // Storing Bob among my followers gives a path to his profile: first the followers count,
        // then his row.
        me.doc.collection("followers").document(bob).set(MiniUser(bob, "Bob", null, null, null).toMap())
        val home = profileTab()
        home.rows().click(0, R.id.profile_followers_background)
        home.rows(R.id.following_recycler_view).click(0)
        val rows = home.rows()
        assertEquals(listOf("Bob", "notes 0"), listOf(home.title(R.id.profile_toolbar), rows.text(2, R.id.session_notes)))
        // On another user's profile, the header offers a follow button.
        assertTrue(rows.visible(0, R.id.profile_follow_button))

        // Follow is immediate: both counts become 1 in the store and the header shows 1.
        rows.click(0, R.id.profile_follow_button)
        fun counts() = listOf(me.doc.stored()!!["followingCount"], users.document(bob).stored()!!["followersCount"], home.rows().text(0, R.id.profile_followers_value))
        assertEquals(listOf(1L, 1L, "1"), counts())
        assertTrue(home.rows().visible(0, R.id.profile_following_text))

        // Unfollow needs the dialog's positive answer; after it, both counts are back to 0.
        home.rows().click(0, R.id.profile_following_text)
        answer(BUTTON_POSITIVE)
        assertEquals(listOf(0L, 0L, "0"), counts())
        assertTrue(home.rows().visible(0, R.id.profile_follow_button))

        // With Bob's document deleted, the follow fails: the button stays, the generic error
        // snackbar shows and my followingCount stays 0.
        users.document(bob).delete()
        home.rows().click(0, R.id.profile_follow_button)
        assertTrue(home.rows().visible(0, R.id.profile_follow_button))
        assertEquals(home.getString(R.string.generic_error), home.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        assertEquals(0L, me.doc.stored()!!["followingCount"])
    }

    @Test
    fun followersAndFollowingListsShowTheirUsersFollowAndAskBeforeUnfollowing() {
        val (bob, carl) = listOf("bob-${me.uid}", "carl-${me.uid}")
        practise(bob, "Bob")
        practise(carl, "Carl")
        // My followingCount starts at 1 to match the one following document, so a count that is
        // kept is visible.
        practise(me.uid, "Ann") { copy(followingCount = 1) }
        me.doc.collection("following").document(bob).set(MiniUser(bob, "Bob", null, null, null).toMap())
        me.doc.collection("followers").document(carl).set(MiniUser(carl, "Carl", null, null, null).toMap())
        val home = profileTab()

        home.rows().click(0, R.id.profile_following_background)
        var list = home.rows(R.id.following_recycler_view)
        assertEquals("Following", home.title(R.id.following_toolbar))
        assertEquals(listOf("Bob"), list.texts(R.id.follow_user_name))
        list.click(0, R.id.follow_following_text)
        // Cancelling the unfollow dialog keeps the count at 1.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(1L, me.doc.stored()!!["followingCount"])
        // Tapping Bob's row opens his profile, which shows that he is followed.
        list.click(0)
        assertTrue(home.rows().visible(0, R.id.profile_following_text))
        // Two up presses leave Bob's profile and then the following list, ending on my own
        // profile, which has no uid argument.
        repeat(2) { shadowOf(home).clickMenuItem(android.R.id.home).also { idle() } }
        assertEquals(null, home.shown().arguments!!.getString("uid"))

        home.rows().click(0, R.id.profile_followers_background)
        list = home.rows(R.id.following_recycler_view)
        assertEquals(listOf("Carl"), list.texts(R.id.follow_user_name))
        // Following Carl from the followers list is immediate: the row switches to following and
        // his followersCount becomes 1.
        list.click(0, R.id.follow_follow_button)
        assertTrue(home.rows(R.id.following_recycler_view).visible(0, R.id.follow_following_text))
        assertEquals(1L, users.document(carl).stored()!!["followersCount"])
    }
}
