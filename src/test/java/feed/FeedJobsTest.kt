/*
 * Exercises home's feed tab under Robolectric: paging and refresh, the empty state, like and
 * unlike with server counts, failure snackbars, the more menu, the add-session result, and opening
 * likes, comments and profile. Each test writes sessions with post, starts home and reads rows
 * from the feed RecyclerView, scrolling and idling the main looper so that rows bind. Rx
 * computation work runs on a TestScheduler that is installed before each test and reset after it,
 * so time-based throttling moves forward only when a test advances the clock.
 */
package feed

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.comments.CommentsFragment
import app.likes.LikesFragment
import app.profile.ProfileFragment
import app.sessions.SignedInUser
import app.sessions.stored
import app.sessions.users
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.addsession.AddSessionActivity
import co.telravik.sessions.model.UsageStats
import co.telravik.sessions.model.User
import co.telravik.sessions.startHome
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import session.model.EditSessionModel
import session.model.Session

/** The feed tab's jobs, run from the app's start against the Firestore stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeedJobsTest {
    /**
     * This is a virtual clock for computation-scheduler work, and time moves only through
     * advanceTimeBy.
     */
    private val clock = TestScheduler()
    private lateinit var home: HomeActivity

    /**
     * Every computation scheduler lookup returns the test clock from here on, and the After method
     * restores the default handlers.
     */
    @Before fun throttleOnTestClock() = RxJavaPlugins.setComputationSchedulerHandler { clock }
    @After fun realClock() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(getMainLooper()).idle()
    /**
     * This is the fragment in home's container, which changes as the tests navigate.
     */
    private fun shown(): Fragment = home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)!!
    private val list get() = shown().requireView().findViewById<RecyclerView>(R.id.feed_recycler_view)
    /**
     * Returns the index of the first visible row, and 0 means the list is at the top.
     */
    private val firstShown get() = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    /**
     * Scrolling and idling bind the holder, and the non-null assertion fails if position i is not
     * bound.
     */
    private fun row(i: Int): View {
        list.scrollToPosition(i)
        idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Five seconds of looper time let an earlier snackbar go away, so the next action's snackbar
     * is not confused with it.
     */
    private fun snackbarGone() = shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS).also { assertNull(snackbar()) }
    /**
     * Returns null when no snackbar text view is in home's views.
     */
    private fun snackbar() = home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text

    /** A session by [owner] at [at], in the owner's sessions and feed and in [me]'s feed. */
    private fun post(me: SignedInUser, id: String, at: Long, owner: String = me.uid,
                     likes: Map<String, Boolean> = emptyMap(), mine: Map<String, Boolean> = likes): Session {
        // Every post is by Bob, lasts 45 minutes in UTC and has two comments, and its notes carry
        // the id so rows can be told apart. The viewer's feed copy takes mine for its likes, which
        // lets it differ from the owner's copies.
        val session = Session(id, "Bob", owner, Duration.ofMinutes(45), ZoneId.of("UTC"), at, "Cello", "Notes $id", likes, 2, null)
        users.document(owner).collection("sessions").document(id).set(session.toMap())
        users.document(owner).collection("feed").document(id).set(session.toMap())
        me.doc.collection("feed").document(id).set(session.copy(likes = mine).toMap())
        return session
    }

    @Test
    fun feedShowsNewestFirstPagesRefreshesAndScrollsToTop() {
        val me = SignedInUser()
        // There are 45 sessions, one minute apart. s45 is the newest at 45 minutes past the epoch,
        // shown in UTC as the 12:45 AM time below.
        for (i in 1..45) post(me, "s$i", i * 60_000L, likes = mapOf("x" to true))
        home = startHome()
        // The first page holds 20 rows.
        assertEquals(20, list.adapter!!.itemCount)
        val top = row(0)
        assertEquals(listOf("Bob", "January 1, 1970 12:45 AM", "Cello", "45 minutes", "Notes s45", "1 like", "2 comments"),
            listOf(R.id.session_user_name, R.id.session_time, R.id.session_instrument, R.id.session_duration, R.id.session_notes,
                R.id.session_likes_text, R.id.session_comments_text).map { top.text(it) })

        // Reaching row 19, the last of the first page, loads 20 more, for 40.
        row(19)
        assertEquals(40, list.adapter!!.itemCount)
        // Within a second of the last page, the end of the list asks for nothing.
        row(0); row(39)
        assertEquals(40, list.adapter!!.itemCount)
        // After one second on the test clock, reaching the end again loads the last 5, for 45.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        row(0); row(39)
        assertEquals(45, list.adapter!!.itemCount)

        // Tapping the toolbar scrolls the list back to the top.
        shown().requireView().findViewById<View>(R.id.feed_toolbar).performClick()
        idle()
        assertEquals(0, firstShown)

        post(me, "s46", 46 * 60_000L)
        row(30)
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and onRefresh is called as a swipe would call it.
        val swipe = shown().requireView().findViewById<SwipeRefreshLayout>(R.id.feed_swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        // Refreshing returns to the top and shows s46, which was posted after the feed had loaded.
        assertEquals(0, firstShown)
        assertEquals("Notes s46", row(0).text(R.id.session_notes))
    }

    @Test
    fun emptyFeedShowsTheEmptyItem() {
        SignedInUser()
        home = startHome()
        // With no sessions, the list's only row is the empty item.
        assertEquals(home.getString(R.string.empty_feed_message), row(0).text(R.id.empty_item_text))
    }

    @Test
    fun likeThenUnlikeChangesTheCardAtOnceThenShowsTheServerCount() {
        // Bob is created first so that the session belongs to someone else. The viewer created
        // next is the one whose like record must carry the display name Ann.
        val friend = SignedInUser("Bob").uid
        val me = SignedInUser()
        // Somebody else liked it since my feed copy was written: the server holds two likes.
        post(me, "l1", 1000L, friend, likes = mapOf("x" to true, "y" to true), mine = mapOf("x" to true))
        // This is the server copy in the owner's sessions collection, checked after each tap.
        val session = users.document(friend).collection("sessions").document("l1")
        home = startHome()

        // The card changes at once from its own copy, which has one like, to 2 and disables the
        // button. The list is laid out by hand so the rebound row can be read before idling.
        row(0).click(R.id.session_like_button)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("2 likes", row0Now().text(R.id.session_likes_text))
        assertFalse(row0Now().findViewById<View>(R.id.session_like_button).isEnabled)
        // Once the write runs, the card shows the server count: its two likes plus the viewer's,
        // for 3.
        idle()
        assertEquals("3 likes", row(0).text(R.id.session_likes_text))
        assertEquals(R.drawable.ic_liked, icon(row(0)))
        assertTrue(row(0).findViewById<View>(R.id.session_like_button).isEnabled)
        // A like lands in the session's likes map, in the owner's feed copy, and in a likes
        // document named by the viewer's uid.
        assertEquals(true, (session.stored()!!["likes"] as Map<*, *>)[me.uid])
        assertEquals(true, (users.document(friend).collection("feed").document("l1").stored()!!["likes"] as Map<*, *>)[me.uid])
        assertEquals("Ann", session.collection("likes").document(me.uid).stored()!!["displayName"])

        // Unliking returns to the server's 2 and removes the viewer from both maps and from the
        // likes subcollection.
        row(0).click(R.id.session_like_button)
        idle()
        assertEquals("2 likes", row(0).text(R.id.session_likes_text))
        assertEquals(R.drawable.ic_unliked, icon(row(0)))
        assertFalse((session.stored()!!["likes"] as Map<*, *>).containsKey(me.uid))
        assertFalse((users.document(friend).collection("feed").document("l1").stored()!!["likes"] as Map<*, *>).containsKey(me.uid))
        assertNull(session.collection("likes").document(me.uid).stored())
    }

    /**
     * Reads row 0 without scrolling or idling, so it sees the card before the queued work runs.
     */
    private fun row0Now() = list.findViewHolderForAdapterPosition(0)!!.itemView
    /**
     * Returns the resource id of the drawable the like icon was created from, so liked can be told
     * from unliked.
     */
    private fun icon(row: View) = shadowOf(row.findViewById<ImageView>(R.id.session_like_button).drawable).createdFromResId

    @Test
    fun failedLikeUnlikeOrDeleteRestoresTheCardAndShowsTheSnackbar() {
        val me = SignedInUser()
        // The session documents are gone, so every transaction fails and writes nothing.
        post(me, "f2", 2000L, "gone", likes = mapOf(me.uid to true))
        post(me, "f1", 1000L, "gone")
        post(me, "f0", 500L)
        for ((owner, id) in listOf("gone" to "f1", "gone" to "f2", me.uid to "f0")) {
            users.document(owner).collection("sessions").document(id).delete()
        }
        home = startHome()

        // A failed unlike shows 1 like again and a failed like shows 0 likes again, and each
        // re-enables the button and shows the generic error.
        for ((i, likes) in listOf(0 to "1 like", 1 to "0 likes")) {
            snackbarGone()
            row(i).click(R.id.session_like_button)
            idle()
            assertEquals(likes, row(i).text(R.id.session_likes_text))
            assertTrue(row(i).findViewById<View>(R.id.session_like_button).isEnabled)
            assertEquals(home.getString(R.string.generic_error), snackbar())
        }
        snackbarGone()
        // Item 0 of the more dialog deletes, and after the failure the feed copy of f0 is still
        // present.
        row(2).click(R.id.session_more_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        assertEquals(home.getString(R.string.generic_error), snackbar())
        assertEquals("f0", me.doc.collection("feed").document("f0").stored()!!["id"])
    }

    @Test
    fun moreDeletesOwnSessionOrOpensItInTheEditForm() {
        val me = SignedInUser()
        val gone = post(me, "m2", 2000L)
        post(me, "m1", 1000L)
        post(me, "o1", 500L, "other")
        // The stats count the session twice, so one delete leaves totalSessions at 1.
        me.doc.set(User(me.uid, "Ann", stats = UsageStats.empty().addSession(gone.localDate, gone.duration)
            .addSession(gone.localDate, gone.duration)).toMap())
        home = startHome()
        // Row 2 is o1, which another user owns, so its more button is hidden.
        assertEquals(View.GONE, row(2).findViewById<View>(R.id.session_more_button).visibility)

        row(0).click(R.id.session_more_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        // Deleting m2 leaves m1 and o1.
        assertEquals(2, list.adapter!!.itemCount)
        assertNull(me.doc.collection("sessions").document("m2").stored())
        assertNull(me.doc.collection("feed").document("m2").stored())
        assertEquals(1L, (me.doc.stored()!!["stats"] as Map<*, *>)["totalSessions"])

        // Item 1 starts the edit form for a result, with the session passed as an EditSessionModel
        // extra.
        row(0).click(R.id.session_more_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val edit = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals("m1", (edit.extras!!.get("sessionToEdit") as EditSessionModel).sessionId)
        // The feed copy changes before RESULT_OK is returned, which shows that the result reloads
        // the row.
        me.doc.collection("feed").document("m1").update("notes", "Arpeggios")
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null)
        idle()
        assertEquals("Arpeggios", row(0).text(R.id.session_notes))
    }

    @Test
    fun addSessionMenuOpensTheFormAndItsResultReloadsAtTheTop() {
        val me = SignedInUser()
        // Ten sessions are posted, with a1 the oldest and a10 the newest.
        for (i in 1..10) post(me, "a$i", i * 1000L)
        home = startHome()
        shadowOf(home).clickMenuItem(R.id.menu_add_session)
        val add = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(AddSessionActivity::class.java.name, add.component!!.className)
        post(me, "a11", 11_000L)
        // Scrolling away from the top makes the reload's jump back to the top visible.
        row(9)
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null)
        idle()
        assertEquals(0, firstShown)
        // The reload also picks up a11, which was posted after the form opened, for 11 rows.
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun likesCommentsAndNameOpenTheirScreensInHomeWithUp() {
        val friend = SignedInUser("Bob").uid
        val me = SignedInUser()
        post(me, "p1", 1000L, friend)
        home = startHome()
        // Each screen is handed the session owner's uid.
        for ((view, screen, key) in listOf(Triple(R.id.session_likes_text, LikesFragment::class.java, "uid"),
            Triple(R.id.session_comments_text, CommentsFragment::class.java, "sessionUid"),
            Triple(R.id.session_user_name, ProfileFragment::class.java, "uid"),
            Triple(R.id.session_profile_pic, ProfileFragment::class.java, "uid"))) {
            row(0).click(view)
            idle()
            assertTrue(screen.isInstance(shown()))
            assertEquals(friend, shown().requireArguments().getString(key))
            // Up returns to the feed each time, so every tap starts from the same list.
            shadowOf(home).clickMenuItem(android.R.id.home)
            idle()
            assertTrue(shown() is FeedFragment)
        }
    }
}
