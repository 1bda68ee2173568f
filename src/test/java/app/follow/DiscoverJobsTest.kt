/*
 * Drives Home's follow tab end to end in Robolectric against the shared users collection. Each
 * test stores users under fresh random ids, signs in, starts Home, opens the tab and reads the
 * laid-out RecyclerView rows. Io work runs on the calling thread before each test and is reset
 * after, so a search has finished before the main looper is idled. followTab must run first
 * because it sets home, which search, list, rows and snackbar all read.
 */
package app.follow

import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.MeasureSpec
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.profile.ProfileFragment
import app.sessions.SignedInUser
import app.sessions.stored
import app.sessions.users
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.model.User
import co.telravik.sessions.startHome
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home's follow tab from the app's start: suggested users, search, follow and unfollow. */
@RunWith(RobolectricTestRunner::class)
class DiscoverJobsTest {
    /** A word no other test's users carry, so searches see only this test's users. */
    private val tag = "t" + UUID.randomUUID().toString().take(8)
    /**
     * Set by followTab; being lateinit, it throws if a helper reads it before then.
     */
    private lateinit var home: HomeActivity

    @Before
    fun searchOnTheCallingThread() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun reset() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * Stores a user under a random uid with the given name and returns the uid. The instrument
     * defaults to this test's tag so that a tag search hits the user, while null or another value
     * keeps the user out.
     */
    private fun user(name: String, instrument: String? = tag) =
        UUID.randomUUID().toString().also { users.document(it).set(User(it, name, instrument = instrument).toMap()) }

    /**
     * Writes the signed-in user's own document with the name Ann, so the app has a profile to
     * load.
     */
    private fun signIn(instrument: String? = null) = SignedInUser().also {
        it.doc.set(User(it.uid, "Ann", instrument = instrument).toMap())
    }

    /** Starts the app signed in, runs [beforeTab] once Home shows and opens the follow tab. */
    private fun followTab(beforeTab: () -> Unit = {}) {
        home = startHome()
        beforeTab()
        home.findViewById<View>(R.id.action_follow).performClick()
        idle()
    }

    private fun search(query: String) {
        home.findViewById<EditText>(R.id.follow_search_text).setText(query)
        idle()
    }

    /**
     * Measures and lays the list out at 480 by height pixels so that it binds rows; only rows that
     * fit in that height become children.
     */
    private fun list(height: Int = 2000) = home.findViewById<RecyclerView>(R.id.follow_recycler_view).apply {
        measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, 480, height)
    }

    private fun rows(): List<View> = list().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun View.name() = findViewById<TextView>(R.id.follow_user_name).text.toString()

    private fun View.following() = findViewById<View>(R.id.follow_following_text).visibility == View.VISIBLE

    /**
     * Null when no snackbar is on screen.
     */
    private fun snackbar() = home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun suggestedUsersAreThoseOfTheSameInstrumentYouCanFollowAsWarmedAtLaunch() {
        val me = signIn(instrument = "$tag cello")
        user("Bob")
        val followed = user("Cid")
        users.document(me.uid).collection("following").document(followed).set(mapOf("uid" to followed))
        user("Dan", instrument = "drums")
        user("${tag}fan", instrument = "harp")
        // Launch filled the suggestions cache, so a user added later is not suggested.
        followTab { user("Eve") }
        // Bob is the only suggestion: Cid is already followed, and the drums and harp users'
        // instruments do not carry the tag.
        assertEquals(listOf("Bob"), rows().map { it.name() })
    }

    @Test
    fun searchShowsTheMatchesWithTheirFollowStateAndNothingForNoMatch() {
        val me = signIn()
        user("Bob")
        val followed = user("Cid")
        users.document(me.uid).collection("following").document(followed).set(mapOf("uid" to followed))
        user("Dan", instrument = "drums")
        user("")
        followTab()
        search(tag)
        // Dan's drums instrument lacks the tag, so he is not a hit, but the nameless user is, and
        // its empty name sorts first. Row order is not checked, which is why the rows are sorted.
        assertEquals(listOf("" to false, "Bob" to false, "Cid" to true), rows().map { it.name() to it.following() }.sortedBy { it.first })

        // A search with no hits is not an error: the list is empty and no snackbar appears.
        search("nobody$tag")
        assertEquals(emptyList<View>(), rows())
        assertNull(snackbar())

        // Clearing empties the field and hides the clear button again.
        home.findViewById<View>(R.id.follow_clear_query).performClick()
        assertEquals("", home.findViewById<EditText>(R.id.follow_search_text).text.toString())
        assertEquals(View.GONE, home.findViewById<View>(R.id.follow_clear_query).visibility)
    }

    @Test
    fun followAndUnfollowFromAResultWriteAndDeleteBothDocumentsAndATapOpensTheProfile() {
        val me = signIn()
        val bob = user("Bob")
        followTab()
        search(tag)
        // Following writes both the following and followers documents and sets Bob's
        // followersCount to 1.
        rows().single().findViewById<View>(R.id.follow_follow_button).performClick()
        idle()
        assertNotNull(users.document(me.uid).collection("following").document(bob).stored())
        assertNotNull(users.document(bob).collection("followers").document(me.uid).stored())
        assertEquals(1L, users.document(bob).stored()!!["followersCount"])
        assertEquals(true, rows().single().following())

        // Unfollow is not immediate: tapping the following label opens a confirmation, and only
        // its positive button deletes both documents.
        rows().single().findViewById<View>(R.id.follow_following_text).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Unfollow Bob?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(users.document(me.uid).collection("following").document(bob).stored())
        assertNull(users.document(bob).collection("followers").document(me.uid).stored())
        assertEquals(false, rows().single().following())

        // A tap on the row body opens ProfileFragment with Bob's uid as its argument.
        rows().single().performClick()
        idle()
        val profile = home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)
        assertEquals(bob, (profile as ProfileFragment).requireArguments().getString("uid"))
    }

    @Test
    fun aFailedSearchShowsTheErrorAndAFailedFollowPutsTheRowBack() {
        val me = signIn()
        val bob = user("Bob")
        // A hit without a display name cannot be read, which fails the whole search.
        val broken = UUID.randomUUID().toString()
        users.document(broken).set(mapOf("instrument" to broken))
        followTab()
        // The broken document's instrument is its own uid, so it is the only hit, and the failed
        // read shows the generic error snackbar.
        search(broken)
        assertEquals(home.getString(R.string.generic_error), snackbar())

        search(tag)
        // Deleting Bob after his row is shown makes the follow fail: the row goes back to not
        // following and no following document is left.
        users.document(bob).delete()
        rows().single().findViewById<View>(R.id.follow_follow_button).performClick()
        idle()
        assertEquals(false, rows().single().following())
        assertNull(users.document(me.uid).collection("following").document(bob).stored())
    }

    @Test
    fun anEarlierSearchThatAnswersLastDoesNotReplaceTheCurrentResults() {
        signIn()
        user("Bob")
        user("Cid")
        followTab()
        val searches = mutableListOf<Runnable>()
        // Io tasks now queue here instead of running, so both searches are pending at once.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { searches += it } }
        search(tag)
        search("$tag bob")
        // Running them newest first makes the older tag search answer last, yet only Bob, the hit
        // of the later query, may be shown.
        searches.reversed().forEach { it.run() }
        idle()
        assertEquals(listOf("Bob"), rows().map { it.name() })
    }

    @Test
    fun scrollingTheResultsHidesTheKeyboard() {
        signIn()
        // Twelve rows overflow the 300-pixel list below, so the list can scroll.
        repeat(12) { user("User $it") }
        followTab()
        search(tag)
        val text = home.findViewById<EditText>(R.id.follow_search_text)
        val imm = home.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(text, 0)
        assertEquals(true, shadowOf(imm).isSoftInputVisible)
        // A 100-pixel scroll is enough to hide the soft keyboard.
        list(height = 300).scrollBy(0, 100)
        assertEquals(false, shadowOf(imm).isSoftInputVisible)
    }
}
