/*
 * Starts each app screen by building its intent and launching it. The methods that take an
 * activity start screens directly. The methods that take a fragment use startActivityForResult, so
 * that fragment gets the result back under the request code. openHome and openLaunch also wipe the
 * existing task, so the new screen becomes the sole root of the back stack. The class holds no
 * state.
 */
package co.telravik.sessions

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.util.requireAppCompatActivity
import co.telravik.contacts.ContactsActivity
import co.telravik.sessions.addsession.AddSessionActivity
import co.telravik.sessions.settings.SettingsActivity
import co.telravik.sessions.signin.SignInActivity
import app.navigation.NavigationActions
import session.model.EditSessionModel

internal class SessionNavigator : NavigationActions {

    override fun openHome(activity: Activity, goToNotificationsTab: Boolean) {
        val intent = HomeActivity.createIntent(activity)
        // NEW_TASK plus CLEAR_TASK drops every activity in the current task, so Back cannot return
        // to the screen that called this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("goToNotificationsTab", goToNotificationsTab)
        activity.startActivity(intent)
    }

    override fun openContacts(activity: Activity) {
        activity.startActivity(ContactsActivity.newIntent(activity))
    }

    override fun addSession(fragment: Fragment) {
        // The fragment sees the result in its own onActivityResult under 123.
        fragment.startActivityForResult(
            AddSessionActivity.createIntent(fragment.requireAppCompatActivity()),
            123
        )
    }

    override fun openSettings(fragment: Fragment) {
        fragment.startActivityForResult(
            SettingsActivity.createIntent(fragment.requireAppCompatActivity()),
            112
        )
    }

    /**
     * Uses the same activity as addSession, but the model travels as the "sessionToEdit" extra.
     * Code 233 keeps an edit result apart from an add result (123).
     */
    override fun editSession(fragment: Fragment, editSessionModel: EditSessionModel) {
        fragment.startActivityForResult(
            AddSessionActivity
                .createIntent(fragment.requireAppCompatActivity(), editSessionModel),
            233
        )
    }

    override fun openEditProfile(fragment: Fragment) {
        // SettingsActivity opens on its edit-profile screen; 112 is the result the profile reloads on.
        fragment.startActivityForResult(
            SettingsActivity.createIntent(fragment.requireAppCompatActivity()).putExtra("editProfile", true),
            112
        )
    }

    override fun openSignIn(activity: Activity) {
        activity.startActivity(Intent(activity, SignInActivity::class.java))
    }

    override fun openLaunch(activity: Activity) {
        val intent = Intent(activity, LaunchActivity::class.java)
        // Same stack reset as openHome, so the launch screen starts with an empty back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("skipSplash", true)
        activity.startActivity(intent)
    }
}
