/*
 * Drives the started home activity on Robolectric from a session card in the feed into the
 * comments and likes screens, then checks the rows shown against the stored documents. Each test
 * seeds its sessions, comments, likes and follows before openFromFeed starts the app. rows() lays
 * the list out at a fixed size so every row has a view holder. idle() runs the main looper after
 * each action so posted work has finished before the test asserts. Confirmations go through the
 * positive button of the latest AlertDialog.
 */
package app.comments

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.likes.LikesFragment
import app.profile.ProfileFragment
import app.sessions.SignedInUser
import app.sessions.stored
import app.sessions.users
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.model.User
import co.telravik.sessions.startHome
import com.google.android.material.R as MaterialR
import feed.FeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import session.model.MiniUser
import session.model.Session
import java.util.UUID

/** Comments and the likes list, opened from a session card in the feed of the started app. */
@RunWith(RobolectricTestRunner::class)
class CommentsJobsTest {
    private val me = SignedInUser("Ann")
    private val sessionId = "s-${me.uid}"
    private lateinit var home: HomeActivity

    /** A session of [owner] in the owner's sessions and in my feed, with [comments] already made. */
    private fun session(owner: String = me.uid, vararg comments: Comment) {
        // commentCount equals the number of seeded comments, so with one comment the test expects
        // 2 after adding another.
        val map = Session(sessionId, "Ann", owner, Duration.ofMinutes(30), ZoneId.of("UTC"), 1000L, null, null,
            commentCount = comments.size.toLong(), profilePicUrl = null).toMap()
        // The same map goes to the owner's sessions and feed and to my feed; tests read counts
        // back from the owner's copies.
        users.document(owner).collection("sessions").document(sessionId).set(map)
        users.document(owner).collection("feed").document(sessionId).set(map)
        me.doc.collection("feed").document(sessionId).set(map)
        comments.forEach { commentsOf(owner).document(it.id).set(it.toMap()) }
    }

    /**
     * Comments are stored under the owner's session, which differs from mine when someone else
     * owns it.
     */
    private fun commentsOf(owner: String) = users.document(owner).collection("sessions").document(sessionId).collection("comments")

    /**
     * The message carries the name, so texts() checks can tell whose comment each row shows.
     */
    private fun comment(id: String, uid: String, name: String) = Comment(id, uid, sessionId, name, 500L, "Hi from $name", null)

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * The !! fails the test when the container holds no fragment.
     */
    private fun shown(): Fragment = home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)!!

    private fun <T : View> find(id: Int): T = shown().requireView().findViewById(id)

    /** The row views of the list [id], laid out as the screen shows them. */
    private fun rows(id: Int): List<View> = find<RecyclerView>(id).run {
        // A 480×2000 exact size gives every seeded row room; a row laid out off screen has no view
        // holder, and the !! below would fail.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Starts the app and taps [link] (comments or likes) on the session card in the feed. */
    private fun openFromFeed(link: Int) {
        home = startHome()
        assertTrue(shown() is FeedFragment)
        // single() also asserts that the feed shows exactly one card.
        rows(R.id.feed_recycler_view).single().findViewById<View>(link).performClick()
        idle()
    }

    private fun texts(id: Int, field: Int) = rows(id).map { it.findViewById<TextView>(field).text.toString() }

    /**
     * Null when no snackbar is showing.
     */
    private fun snackbar() = home.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun addACommentStoresItCountsItAndShowsItLast() {
        session(me.uid, comment("c0", "bob", "Bob"))
        openFromFeed(R.id.session_comments_text)
        assertEquals(listOf("Hi from Bob"), texts(R.id.comments_recycler_view, R.id.comment_message))

        // The text runs 616 characters; the test expects both the shown and the stored message cut
        // to the first 500.
        val text = "Great practice! " + "x".repeat(600)
        find<EditText>(R.id.comment_edit_text).setText(text)
        find<View>(R.id.comment_send_button).performClick()
        // Checked before the looper runs, while the send is still pending.
        assertFalse(find<View>(R.id.comment_send_button).isEnabled)
        idle()

        assertTrue(find<View>(R.id.comment_send_button).isEnabled)
        // The field is cleared only after the send has finished.
        assertEquals("", find<EditText>(R.id.comment_edit_text).text.toString())
        assertEquals(listOf("Hi from Bob", text.take(500)), texts(R.id.comments_recycler_view, R.id.comment_message))
        val stored = commentsOf(me.uid).get().result!!.map { it.data }.single { it["uid"] == me.uid }
        assertEquals(listOf("Ann", text.take(500)), listOf(stored["userName"], stored["message"]))
        // The count goes from 1 to 2 in both of my copies.
        assertEquals(listOf(2L, 2L), listOf("sessions", "feed").map {
            me.doc.collection(it).document(sessionId).stored()!!["commentCount"] })
        // Up returns to the feed, whose card shows the new count through the plural string with
        // "2".
        shadowOf(home).clickMenuItem(android.R.id.home)
        idle()
        assertEquals(listOf(home.getString(R.string.comment_count_many, "2")), texts(R.id.feed_recycler_view, R.id.session_comments_text))
    }

    @Test
    fun anEmptyFieldSendsNothing() {
        session()
        openFromFeed(R.id.session_comments_text)
        find<View>(R.id.comment_send_button).performClick()
        idle()
        assertTrue(find<View>(R.id.comment_send_button).isEnabled)
        // An empty field stores nothing and leaves send enabled.
        assertTrue(commentsOf(me.uid).get().result!!.none())
    }

    @Test
    fun aCommentOnASessionDeletedMeanwhileShowsAnErrorAndKeepsTheDraft() {
        session()
        openFromFeed(R.id.session_comments_text)
        // The session is deleted after the screen opens, so the add finds no session.
        me.doc.collection("sessions").document(sessionId).delete()
        find<EditText>(R.id.comment_edit_text).setText("Still there?")
        find<View>(R.id.comment_send_button).performClick()
        idle()
        assertEquals(home.getString(R.string.generic_error), snackbar())
        assertEquals("Still there?", find<EditText>(R.id.comment_edit_text).text.toString())
        assertTrue(find<View>(R.id.comment_send_button).isEnabled)
        assertTrue(commentsOf(me.uid).get().result!!.none())
    }

    @Test
    fun deleteOnMyOwnSessionRemovesAnotherUsersCommentAndDropsTheCount() {
        session(me.uid, comment("c1", "bob", "Bob"))
        openFromFeed(R.id.session_comments_text)
        // On my own session a long press offers delete even on Bob's comment.
        rows(R.id.comments_recycler_view).single().performLongClick()
        confirm()
        assertEquals(0, rows(R.id.comments_recycler_view).size)
        assertNull(commentsOf(me.uid).document("c1").stored())
        // The count drops from 1 to 0.
        assertEquals(0L, me.doc.collection("feed").document(sessionId).stored()!!["commentCount"])
    }

    @Test
    fun onSomeoneElsesSessionOnlyMyOwnCommentsOfferDelete() {
        val owner = someone("Bob").uid
        session(owner, comment("c1", "cid", "Cid"), comment("c2", me.uid, "Ann"))
        openFromFeed(R.id.session_comments_text)
        // The test expects Cid's comment first; no dialog appears, so delete is not offered for
        // it.
        rows(R.id.comments_recycler_view)[0].performLongClick()
        assertNull(ShadowDialog.getLatestDialog())
        rows(R.id.comments_recycler_view)[1].performLongClick()
        confirm()
        assertEquals(listOf("Hi from Cid"), texts(R.id.comments_recycler_view, R.id.comment_message))
        // The owner's count drops from 2 to 1 once my comment is deleted.
        assertEquals(1L, users.document(owner).collection("sessions").document(sessionId).stored()!!["commentCount"])
    }

    @Test
    fun aNameOpensTheProfileAndBackReturnsToTheComments() {
        session(me.uid, comment("c1", "bob", "Bob"))
        openFromFeed(R.id.session_comments_text)
        rows(R.id.comments_recycler_view).single().findViewById<View>(R.id.comment_name).performClick()
        idle()
        assertTrue(shown() is ProfileFragment)
        // Back, unlike Up, leaves the profile for the comments, which still show Bob's comment.
        home.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(shown() is CommentsFragment)
        assertEquals(listOf("Hi from Bob"), texts(R.id.comments_recycler_view, R.id.comment_message))
    }

    /** Another user, whose user document is stored. */
    private fun someone(name: String) = MiniUser("$name-${UUID.randomUUID()}", name, null, null, null)
        .also { users.document(it.uid).set(User(it.uid, name).toMap()) }

    private fun like(vararg likers: MiniUser) = likers.forEach {
        // Likes are stored under my session, keyed by the liker's uid.
        me.doc.collection("sessions").document(sessionId).collection("likes").document(it.uid).set(it.toMap()) }

    /** The likes rows by name: whether each shows the follow button and the following label. */
    private fun likers() = rows(R.id.likes_recycler_view).associate {
        // Each name maps to [follow button visible, following label visible].
        it.findViewById<TextView>(R.id.follow_user_name).text.toString() to
            listOf(R.id.follow_follow_button, R.id.follow_following_text).map { v -> it.findViewById<View>(v).visibility == View.VISIBLE }
    }

    /**
     * single() fails when no row or more than one row has this name.
     */
    private fun likeRow(name: String) = rows(R.id.likes_recycler_view).single {
        it.findViewById<TextView>(R.id.follow_user_name).text == name }

    @Test
    fun theLikesListShowsTheLikersAndFollowsAndUnfollowsFromTheRow() {
        val bob = someone("Bob")
        val cid = someone("Cid")
        me.doc.collection("following").document(bob.uid).set(bob.toMap())
        session()
        like(bob, cid, MiniUser(me.uid, "Ann", null, null, null))
        openFromFeed(R.id.session_likes_text)
        // Ann is me, Bob is followed and Cid can be followed.
        assertEquals(mapOf("Ann" to listOf(false, false), "Bob" to listOf(false, true), "Cid" to listOf(true, false)), likers())

        // Following needs no confirmation, while unfollowing Bob below does.
        likeRow("Cid").findViewById<View>(R.id.follow_follow_button).performClick()
        idle()
        assertNotNull(me.doc.collection("following").document(cid.uid).stored())
        likeRow("Bob").findViewById<View>(R.id.follow_following_text).performClick()
        confirm()
        assertNull(me.doc.collection("following").document(bob.uid).stored())
        // Bob and Cid have swapped states.
        assertEquals(mapOf("Ann" to listOf(false, false), "Bob" to listOf(true, false), "Cid" to listOf(false, true)), likers())
        shadowOf(home).clickMenuItem(android.R.id.home)
        idle()
        assertTrue(shown() is FeedFragment)
    }

    @Test
    fun aLikersProfileAgreesOnTheFollowStateAndAnUnfollowThereReachesTheListOnUp() {
        val bob = someone("Bob")
        me.doc.collection("following").document(bob.uid).set(bob.toMap())
        session()
        like(bob)
        openFromFeed(R.id.session_likes_text)
        likeRow("Bob").performClick()
        idle()
        assertTrue(shown() is ProfileFragment)
        // The following label sits in the first row of the profile list.
        val following = rows(R.id.profile_recycler_view)[0].findViewById<View>(R.id.profile_following_text)
        assertEquals(View.VISIBLE, following.visibility)
        following.performClick()
        confirm()
        assertNull(me.doc.collection("following").document(bob.uid).stored())
        shadowOf(home).clickMenuItem(android.R.id.home)
        idle()
        // Up goes back to the likes list, which shows the unfollow made on the profile.
        assertTrue(shown() is LikesFragment)
        assertEquals(mapOf("Bob" to listOf(true, false)), likers())
    }

    @Test
    fun aFollowThatFailsShowsAnErrorAndPutsTheRowBack() {
        // Unlike someone(), this stores no user document for Dan, and the test expects the follow
        // to fail.
        val gone = MiniUser("gone-${me.uid}", "Dan", null, null, null)
        session()
        like(gone)
        openFromFeed(R.id.session_likes_text)
        likeRow("Dan").findViewById<View>(R.id.follow_follow_button).performClick()
        idle()
        assertEquals(home.getString(R.string.generic_error), snackbar())
        // The row shows the follow button again.
        assertEquals(mapOf("Dan" to listOf(true, false)), likers())
        assertNull(me.doc.collection("following").document(gone.uid).stored())
    }
}
