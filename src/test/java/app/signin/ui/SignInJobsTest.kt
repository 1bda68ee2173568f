/*
 * Drives the sign-in screens end to end under Robolectric. Each test signs out, builds
 * SignInActivity from the intent that launch() hands back, taps views by id and runs the main
 * looper after each tap, so Firebase callbacks and dialogs land before the next check. Errors and
 * prompts are read from the most recent AlertDialog, and success is shown by following the started
 * intent into HomeActivity. The tests rely on this order: start(), then type() and click(), then
 * message() or pressOk().
 */
package app.signin.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.sessions.stored
import app.sessions.users
import app.signup.InstrumentFragment
import app.signup.PostSignUpFragment
import co.telravik.sessions.HomeActivity
import co.telravik.sessions.R
import co.telravik.sessions.launch
import co.telravik.sessions.model.User
import co.telravik.sessions.signin.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.plugins.RxJavaPlugins
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Sign in, password reset and sign up, each from the app's start with nobody signed in. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private val auth = FirebaseAuth.getInstance()
    /**
     * Each test instance gets its own random address, so account() never meets an address that
     * another test has already registered.
     */
    private val email = "${UUID.randomUUID()}@example.com"
    private lateinit var activity: SignInActivity
    private lateinit var controller: ActivityController<SignInActivity>

    private fun idle() = shadowOf(getMainLooper()).idle()

    /** Starts the app signed out and taps Welcome's sign-in text, or its sign-up button. */
    private fun start(signUp: Boolean = false) {
        auth.signOut()
        // launch() runs LaunchActivity past its splash and, with nobody signed in, returns the
        // intent for SignInActivity. setup() then takes that activity through create, start and
        // resume.
        controller = Robolectric.buildActivity(SignInActivity::class.java, launch()).setup()
        activity = controller.get()
        // Both Welcome entries open the same password form. The one tapped decides between sign-in
        // and sign-up mode, which the tests tell apart by the title and by the hidden
        // forgot-password button.
        click(if (signUp) R.id.welcome_sign_up_button else R.id.welcome_sign_in_text)
    }

    /**
     * Idling after the tap lets any work posted to the main looper finish before the caller
     * asserts.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Only the latest dialog is read, so each message() check must come before another dialog
     * opens.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails the test if the dialog has no standard message view.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun pressOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Follows the intent the screen started, as Android would: Home in a new task. */
    private fun startedHome(): HomeActivity {
        // The intent is taken off the shadow's queue, so the next call sees the one after it, or
        // null.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        // With CLEAR_TASK set, Back from Home cannot return to the sign-in screens.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        return Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()
    }

    /** An account with its user document; start() signs it out. */
    private fun account(): String {
        // Creating the account also signs it in, so auth.uid is the new user's id until start()
        // signs out.
        auth.createUserWithEmailAndPassword(email, "secret1")
        users.document(auth.uid!!).set(User(auth.uid!!, "Ann").toMap())
        // Idling lets the sign-in and the document write complete before the uid is returned.
        idle()
        return auth.uid!!
    }

    @Test
    fun signInReachesHome() {
        val uid = account()
        start()
        assertTrue(shown() is PasswordSignInFragment)
        assertEquals(activity.getString(R.string.sign_in_title), activity.findViewById<TextView>(R.id.password_title).text)
        // The spaces around the address check that the email is trimmed, because the account only
        // exists without them.
        type(R.id.password_email, " $email ")
        type(R.id.password_password, "secret1")
        click(R.id.password_next_button)
        assertEquals(uid, auth.uid)
        startedHome()
    }

    @Test
    fun wrongPasswordShowsTheErrorAndLeavesTheButtonUsable() {
        account()
        start()
        type(R.id.password_email, email)
        type(R.id.password_password, "wrong1")
        click(R.id.password_next_button)
        // The dialog shows Firebase's own error text word for word.
        assertEquals("The password is invalid or the user does not have a password.", message())
        pressOk()
        // After OK, nobody is signed in, no Home intent was started and the loading indicator is
        // gone, so the form can be submitted again below.
        assertNull(auth.currentUser)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.password_loading_indicator).visibility)

        type(R.id.password_password, "secret1")
        click(R.id.password_next_button)
        startedHome()
    }

    @Test
    fun resetPasswordAsksForAnEmailAndSendsOnlyToAKnownOne() {
        account()
        start()
        // With the email empty, forgot password first opens a dialog. Pressing OK on it is what
        // leads to the empty-email error.
        click(R.id.forgot_password_button)
        pressOk()
        assertEquals(activity.getString(R.string.reset_password_empty_email_error), message())
        pressOk()

        type(R.id.password_email, email)
        click(R.id.forgot_password_button)
        pressOk()
        assertEquals(activity.getString(R.string.reset_password_email_sent), message())
        pressOk()

        // An unknown address gets Firebase's no-user message, which is checked only by its start.
        type(R.id.password_email, "nobody-$email")
        click(R.id.forgot_password_button)
        pressOk()
        assertTrue(message().startsWith("There is no user record"))
    }

    @Test
    fun signUpThroughNameAndInstrumentReachesHomeWithTheUserWritten() {
        start(signUp = true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.forgot_password_button).visibility)
        type(R.id.password_email, email)
        type(R.id.password_password, "secret1")
        click(R.id.password_next_button)
        assertTrue(shown() is PostSignUpFragment)
        // The account exists from here on. Its user document is written only after both the name
        // step and the instrument step succeed.
        val uid = auth.uid!!

        // A name made only of spaces counts as empty.
        type(R.id.post_sign_up_name, "  ")
        click(R.id.post_sign_up_next_button)
        assertEquals(activity.getString(R.string.name_required), message())
        pressOk()
        assertTrue(shown() is PostSignUpFragment)
        // A rejected step writes nothing, so the document is still missing and stored() returns
        // null.
        assertNull(users.document(uid).stored())

        // The spaces are trimmed, which is why the stored displayName below is just Bea.
        type(R.id.post_sign_up_name, " Bea ")
        click(R.id.post_sign_up_next_button)
        assertTrue(shown() is InstrumentFragment)

        click(R.id.instrument_next_button)
        assertEquals(activity.getString(R.string.instrument_empty_error), message())
        pressOk()
        assertNull(users.document(uid).stored())

        type(R.id.instrument_input, "Cello")
        // The screen turns while the user is being created: the late result must not reach the old screen.
        val errors = mutableListOf<Throwable>()
        // RxJava sends errors it cannot deliver, such as one from an already disposed stream, to
        // this handler. An empty list means the late result reached no old screen.
        RxJavaPlugins.setErrorHandler { errors += it }
        activity.findViewById<View>(R.id.instrument_next_button).performClick()
        // Recreating before idling makes the creation result arrive after the first activity is
        // gone. activity is reassigned so later lookups reach the new screen.
        activity = controller.recreate().get()
        idle()
        // Restores the default handler so it does not carry over into other tests.
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
        // Cello is not typed again yet ends up stored, so the instrument field keeps its text
        // across recreation.
        click(R.id.instrument_next_button)
        val stored = users.document(uid).stored()!!
        assertEquals("Bea", stored["displayName"])
        assertEquals("Cello", stored["instrument"])
        startedHome()
    }
}
