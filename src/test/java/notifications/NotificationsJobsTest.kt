/*
 * Robolectric tests that drive HomeActivity against notification documents seeded for the
 * signed-in user. They cover the list's order, text, avatar letters and time, navigation from a
 * row or a live snackbar to ProfileFragment with its arguments, the empty state, a refresh capped
 * at fifty, the toolbar scrolling to the top, the syncing of this device's FCM token and its
 * removal on sign out, and the logging of failed token writes. Posted work runs only when the main
 * looper is idled, so each test idles after every action before it asserts.
 */
package notifications

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.notify.NotificationTokenSync
import app.profile.ProfileFragment
import app.sessions.SignedInUser
import app.sessions.stored
import app.user.FirebaseUserClient
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.model.User
import co.telravik.sessions.settings.SettingsActivity
import co.telravik.sessions.startHome
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/** Notifications from the app's start: the list on Home's tab, opening a row, live snackbars. */
@RunWith(RobolectricTestRunner::class)
class NotificationsJobsTest {
    /**
     * The extra fields are appended after id, type and epochMilli, so a field with one of those
     * keys would replace it; epochMilli is what orders the list.
     */
    private fun SignedInUser.seed(id: String, type: String, epochMilli: Long, vararg fields: Pair<String, Any>) {
        doc.collection("notifications").document(id)
            .set(mapOf("id" to id, "type" to type, "epochMilli" to epochMilli) + fields)
    }

    /**
     * `google.message_id` is the extra that an FCM message puts on the launch intent; the first
     * test shows that Home then opens on the notifications tab.
     */
    private fun pushed(): HomeActivity = startHome(Intent().putExtra("google.message_id", "m1"))

    /**
     * The list is measured and laid out at a fixed size because the tests do not lay it out
     * otherwise; without this, no view holders exist. Calling it again after a scroll or a
     * navigation lays out the list anew.
     */
    private fun HomeActivity.rows(): RecyclerView = findViewById<RecyclerView>(R.id.notifications_recycler_view)
        .apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /**
     * The `!!` fails if the position is not laid out, for example when it is off screen.
     */
    private fun RecyclerView.text(position: Int, id: Int): String =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    private fun HomeActivity.shown() = supportFragmentManager.findFragmentById(R.id.home_fragment_container)

    @Test
    fun pushOpensTheTabListingNewestFirstAndEachRowOpensItsProfile() {
        val me = SignedInUser()
        // Built in the system zone, so the formatted time asserted below matches on a machine in
        // any zone.
        val now = ZonedDateTime.of(2020, 1, 2, 9, 5, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli()
        me.seed("n1", "follow", now, "followerUid" to "bob", "followerName" to "Bob")
        me.seed("n2", "like", now + 1, "likerUid" to "cat", "likerName" to "Cat", "sessionId" to "s1", "profilePicUrl" to "file:///cat.png")
        me.seed("n3", "comment", now + 2, "commenterUid" to "dan", "commenterName" to "Dan", "sessionId" to "s2")
        me.seed("n4", "alsoComment", now + 3, "commenterUid" to "eve", "commenterName" to "Eve", "sessionId" to "s3",
            "sessionUid" to "fay", "sessionUserName" to "Fay")
        // A type the app does not know is seeded, which is why five documents yield four rows.
        me.seed("n5", "unknown", now + 4)
        // Android installs the manifest's PicassoProvider before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "co.telravik.sessions.com.squareup.picasso")
        val home = pushed()
        val rows = home.rows()
        assertEquals(4, rows.adapter!!.itemCount)
        // Newest first: `n4` has the largest epochMilli (now + 3), and `n1` has the smallest.
        assertEquals(listOf("Eve also commented on Fay's session", "Dan commented on your session",
            "Cat liked your session", "Bob started following you"), (0..3).map { rows.text(it, R.id.notification_message) })
        // Rows without a profilePicUrl show the first letter of the name; the like row has a URL,
        // so its letter is hidden.
        assertEquals(listOf("E", "D"), (0..1).map { rows.text(it, R.id.notification_profile_pic_default_letter) })
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.notification_profile_pic_default_letter).visibility)
        assertEquals("January 2, 2020 9:05 AM", rows.text(3, R.id.notification_time))

        // Pairs each row position with the uid, displayName and sessionId that the opened profile
        // should get. An alsoComment row opens the session owner with the session, a like row
        // passes only the session, and a follow row passes the follower with no session.
        for ((position, args) in listOf(0 to listOf("fay", "Fay", "s3"), 2 to listOf(null, null, "s1"), 3 to listOf("bob", "Bob", null))) {
            // rows() is called again because the list is rebuilt after each back navigation.
            home.rows().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(getMainLooper()).idle()
            val profile = home.shown() as ProfileFragment
            assertEquals(args, listOf("uid", "displayName", "sessionId").map { profile.requireArguments().getString(it) })
            home.onBackPressedDispatcher.onBackPressed()
            shadowOf(getMainLooper()).idle()
        }
    }

    @Test
    fun aNotificationAddedWithinTheLastMinuteShowsASnackbarWhoseActionOpensTheProfile() {
        val me = SignedInUser()
        val home = startHome()
        fun snackbar() = home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // 61 seconds old, just past the one-minute window, so no snackbar appears even though it
        // is added while Home is open.
        me.seed("old", "follow", System.currentTimeMillis() - 61_000, "followerUid" to "gus", "followerName" to "Gus")
        shadowOf(getMainLooper()).idle()
        assertEquals(null, snackbar())
        me.seed("new", "like", System.currentTimeMillis(), "likerUid" to "hal", "likerName" to "Hal", "sessionId" to "s9")
        shadowOf(getMainLooper()).idle()
        assertEquals("Hal liked your session", snackbar().text.toString())
        home.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        shadowOf(getMainLooper()).idle()
        val profile = home.shown() as ProfileFragment
        // The snackbar passes the same arguments as a like row: only the session.
        assertEquals(listOf(null, null, "s9"), listOf("uid", "displayName", "sessionId").map { profile.requireArguments().getString(it) })
    }

    @Test
    fun anEmptyTabShowsTheEmptyItemPullingRefreshesTheNewestFiftyAndTheToolbarScrollsUp() {
        val me = SignedInUser()
        val home = pushed()
        assertEquals("No notifications yet.", home.rows().text(0, R.id.empty_item_text))
        // Seeds 55 follows at 1000 to 55000 ms, so `User 55` is the newest.
        for (i in 1..55) me.seed("f$i", "follow", i * 1000L, "followerUid" to "u$i", "followerName" to "User $i")
        // A swipe cannot be performed here, so the listener held in SwipeRefreshLayout's
        // `mListener` field is called directly, as a pull would call it.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(
            home.findViewById(R.id.notifications_swipe_refresh_layout), "mListener").onRefresh()
        shadowOf(getMainLooper()).idle()
        val rows = home.rows()
        // 50 of the 55 documents: a refresh loads only the newest fifty.
        assertEquals(50, rows.adapter!!.itemCount)
        assertEquals("User 55 started following you", rows.text(0, R.id.notification_message))
        val layout = rows.layoutManager as LinearLayoutManager
        rows.scrollToPosition(49)
        home.rows()
        // Confirms that the list really scrolled before the toolbar tap is checked.
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        home.findViewById<View>(R.id.notifications_toolbar).performClick()
        home.rows()
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun homeSyncsThisDevicesTokenAndSigningOutInSettingsRemovesIt() {
        val me = SignedInUser()
        val home = startHome()
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(listOf(token), me.doc.stored()!!["fcmTokens"])
        // Exactly the four types that the list renders; the unknown type is not enabled.
        assertEquals(setOf("follow", "like", "comment", "alsoComment"), (me.doc.stored()!!["enabledNotifications"] as List<*>).toSet())

        home.findViewById<View>(R.id.action_profile).performClick()
        shadowOf(getMainLooper()).idle()
        shadowOf(home).clickMenuItem(R.id.action_settings)
        // The started activity is not launched by itself here, so the test builds SettingsActivity
        // from the recorded intent.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(getMainLooper()).idle()
        val items = settings.findViewById<RecyclerView>(R.id.settings_recycler_view).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        (0 until items.adapter!!.itemCount).map { items.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.license_name).text == "Sign Out" }.performClick()
        shadowOf(getMainLooper()).idle()
        // After sign out the token field is an empty list, not a missing field.
        assertEquals(emptyList<String>(), me.doc.stored()!!["fcmTokens"])
    }

    @Test
    fun aTokenWriteThatFailsIsLoggedAsAFailure() {
        val me = SignedInUser()
        // Deleting the user document is what makes both writes fail.
        me.doc.delete()
        // The cached user is saved only after syncTokens starts, and the looper idles last, so
        // both failure messages are logged before the logs are read.
        NotificationTokenSync(me.cache, FirebaseUserClient(me.auth, me.cache)).syncTokens()
        me.cache.saveUser(User(me.uid, "Ann"))
        shadowOf(getMainLooper()).idle()
        val logged = ShadowLog.getLogsForTag("sessionslog").map { it.msg }
        // containsAll, since other messages may share the tag; the message text is the failure
        // message.
        assertTrue(logged.toString(), logged.containsAll(listOf("Failed to update fcm token", "Failed to set supported notification types")))
    }
}
