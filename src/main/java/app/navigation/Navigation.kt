package app.navigation

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import session.model.EditSessionModel

/** Navigation inside Home: screens open in Home's container. */
interface HomeNavigator {
    fun openProfile(uid: String?, displayName: String?, originSessionId: String? = null)
    fun openComments(uid: String, sessionId: String)
    fun openLikes(uid: String, sessionId: String)
    fun addFragment(fragment: Fragment)
    fun popBackStack()
}

/** Navigation between activities, served by the application as system service "ActivityRouter". */
interface NavigationActions {
    fun openHome(activity: Activity, goToNotificationsTab: Boolean)
    fun openContacts(activity: Activity)
    fun addSession(fragment: Fragment)
    fun openSettings(fragment: Fragment)
    fun editSession(fragment: Fragment, editSessionModel: EditSessionModel)
    fun openSignIn(activity: Activity)
    fun openLaunch(activity: Activity)
    fun openEditProfile(fragment: Fragment)
}

/** An Activity's getSystemService does not ask the Application, so the router is asked for through it. */
val Context.navigator: NavigationActions
    get() = applicationContext.getSystemService("ActivityRouter") as NavigationActions

fun Fragment.navigator(): HomeNavigator = requireActivity() as HomeNavigator

fun Fragment.navigationActions(): NavigationActions = requireContext().navigator
