/*
 * Hosts four bottom-navigation tabs in one fragment container and implements HomeNavigator by
 * placing detail screens (profiles, comments, likes) over the current tab on the back stack. The
 * tab fragments are created in onCreate and reused, so switching tabs swaps those same instances,
 * and choosing any tab first clears the back stack. While the activity is started it subscribes to
 * the notification listener and shows each notification as a snackbar whose action opens the
 * related profile or session. When the bottom window inset is large, it is reduced by the
 * navigation bar's height before being applied.
 */
package co.telravik.sessions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.comments.CommentsFragment
import app.follow.FollowSearchFragment
import app.likes.LikesFragment
import app.navigation.HomeNavigator
import app.profile.ProfileFragment
import app.util.showStyledSnackbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import feed.FeedFragment
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import notifications.Notification
import notifications.NotificationListener
import notifications.NotificationsFragment

class HomeActivity : BaseHomeActivity(), HomeNavigator {

    /**
     * Snackbar host for notification messages, assigned in onCreate.
     */
    private lateinit var container: CoordinatorLayout
    /**
     * These four tab fragments are built once per onCreate and reused by the navigation listener,
     * and their isVisible state decides whether a reselect scrolls.
     */
    private lateinit var feedFragment: FeedFragment
    private lateinit var followFragment: FollowSearchFragment
    private lateinit var notificationsFragment: NotificationsFragment
    private lateinit var profileFragment: ProfileFragment
    /**
     * Assigned in onStart and disposed in onStop, so reading it before the first onStart throws.
     */
    private lateinit var notificationDisposable: Disposable
    /**
     * Public and never assigned in this class, so it must be set before onStart reads it.
     */
    lateinit var notificationListener: NotificationListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)
        container = findViewById(R.id.home_fragment_container)

        feedFragment = FeedFragment()
        followFragment = FollowSearchFragment()
        notificationsFragment = NotificationsFragment()
        profileFragment = ProfileFragment.newInstance(null, null)

        val bottomNavigation: BottomNavigationView = findViewById(R.id.home_bottom_navigation)

        // Full display height in pixels, read once and used as the reference for the threshold
        // below.
        val screenHeight = resources.displayMetrics.heightPixels
        val rootView: View = findViewById<View>(R.id.home_layout).rootView
        rootView.setOnApplyWindowInsetsListener { view, windowInsets ->
            val bottom = windowInsets.systemWindowInsetBottom
            // When the bottom inset takes more than 20% of the screen (e.g. the keyboard is shown),
            // take the bottom navigation's height off it.
            if (bottom > screenHeight * 0.2) {
                // For example, on a 2000 px screen a 900 px inset passes the 400 px threshold and,
                // with a 150 px navigation bar, becomes 750 px; a 100 px inset is passed through
                // unchanged.
                val newBottom = bottom - bottomNavigation.height
                // The if/else is the lambda's last expression, so the insets returned by this call
                // are what the listener returns.
                view.onApplyWindowInsets(
                    windowInsets.replaceSystemWindowInsets(
                        windowInsets.systemWindowInsetLeft,
                        windowInsets.systemWindowInsetTop,
                        windowInsets.systemWindowInsetRight,
                        newBottom
                    )
                )
            } else {
                view.onApplyWindowInsets(windowInsets)
            }
        }

        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            if (supportFragmentManager.backStackEntryCount > 0) {
                // Popping inclusively from the first entry removes every back-stack entry, such as
                // detail screens added by addFragment, so a tab switch starts from a bare tab.
                val firstEntryId = supportFragmentManager.getBackStackEntryAt(0).id
                supportFragmentManager.popBackStack(firstEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

            // One transaction per selection; it is committed even when no replace was added to it.
            val transaction = supportFragmentManager.beginTransaction()

            when (item.itemId) {
                R.id.action_feed ->
                    if (feedFragment.isVisible) {
                        feedFragment.scrollToTop()
                    } else {
                        transaction.replace(R.id.home_fragment_container, feedFragment)
                    }

                R.id.action_follow ->
                    transaction.replace(R.id.home_fragment_container, followFragment)

                R.id.action_notifications -> {
                    // The notifications and profile tabs scroll when visible but are still passed
                    // to replace either way.
                    if (notificationsFragment.isVisible) {
                        notificationsFragment.scrollToTop()
                    }
                    transaction.replace(R.id.home_fragment_container, notificationsFragment)
                }

                R.id.action_profile -> {
                    if (profileFragment.isVisible) {
                        profileFragment.scrollToTop()
                    }
                    transaction.replace(R.id.home_fragment_container, profileFragment)
                }
            }

            transaction.commit()
            // Returning true tells the bottom navigation to show the item as selected.
            true
        }

        // Setting selectedItemId fires the listener above, which makes the first fragment
        // transaction; after recreation no tab is selected from code here.
        if (savedInstanceState == null) {
            // A missing extras bundle or key gives false, so the feed tab is chosen.
            if (intent.extras?.getBoolean("goToNotificationsTab") == true) {
                bottomNavigation.selectedItemId = R.id.action_notifications
            } else {
                bottomNavigation.selectedItemId = R.id.action_feed
            }
        }
    }

    /**
     * All three open methods go through addFragment, so each detail screen replaces the current
     * one in the container and back returns to it.
     */
    override fun openProfile(uid: String?, displayName: String?,
                             originSessionId: String?) {
        addFragment(ProfileFragment.newInstance(uid, displayName, originSessionId))
    }

    override fun openComments(uid: String, sessionId: String) {
        addFragment(CommentsFragment.newInstance(uid, sessionId))
    }

    override fun openLikes(uid: String, sessionId: String) {
        addFragment(LikesFragment.newInstance(uid, sessionId))
    }

    /**
     * Adding to the back stack lets back or popBackStack return to the previous screen;
     * commitAllowingStateLoss lets this run after state is saved, at the cost that the change may
     * be lost on restore.
     */
    override fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_fragment_container, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    override fun popBackStack() {
        supportFragmentManager.popBackStack()
    }

    /**
     * The handler is attached to the notification stream before the listener starts listening.
     */
    override fun onStart() {
        super.onStart()
        val handler = NotificationHandler()
        notificationDisposable = notificationListener.notifications.subscribe(handler)
        notificationListener.startListening(this)
    }

    override fun onStop() {
        super.onStop()

        // Disposing detaches the handler, so no snackbar is shown from this subscription while the
        // activity is stopped.
        notificationDisposable.dispose()
    }

    /**
     * Inner class so it can use the activity's container, getString and openProfile; each
     * notification type maps to a message string and a snackbar action.
     */
    private inner class NotificationHandler : Consumer<Notification> {
        override fun accept(notification: Notification) {
            when (notification) {
                is Notification.FollowNotification -> container.showStyledSnackbar(
                        getString(R.string.new_follower_body, notification.followerName)) {
                    // Follow notifications open the follower's profile, with the session id left
                    // to openProfile's default.
                    openProfile(notification.followerUid, notification.followerName)
                }

                is Notification.LikeNotification -> container.showStyledSnackbar(
                        getString(R.string.new_like_body, notification.likerName)) {
                    // Like and comment notifications pass only the session id, with no uid or
                    // name.
                    openProfile(null, null, notification.sessionId)
                }

                is Notification.CommentNotification -> container.showStyledSnackbar(
                        getString(R.string.new_comment_body, notification.commenterName)) {
                    openProfile(null, null, notification.sessionId)
                }

                is Notification.AlsoCommentNotification -> container.showStyledSnackbar(
                    getString(R.string.also_comment_body, notification.commenterName, notification.sessionUserName)) {
                        // Only this notification type passes uid, name and session id together.
                        openProfile(notification.sessionUid, notification.sessionUserName, notification.sessionId)
                    }
            }
        }
    }

    companion object {
        /**
         * The intent has no extras, so a fresh HomeActivity started with it selects the feed tab.
         */
        fun createIntent(activity: Activity): Intent =
            Intent(activity, HomeActivity::class.java)
    }
}
