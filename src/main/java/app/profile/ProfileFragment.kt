/*
 * Shows a user's profile header and their sessions in a scrolling list, and turns user gestures
 * into request streams for a presenter. The fragment is the presenter's ProfileSource: swipe
 * refresh, scrolling, dialogs, adapter callbacks and activity results feed relays, and
 * `presenter.bindActions(this)` receives them through the overrides at the end. The presenter's
 * `profileEvents` and `likeUpdates` streams drive the adapter. `onCreateView` reads the arguments,
 * wires views and callbacks, binds the presenter, subscribes, and then fires the first refresh.
 * `onDestroyView` clears subscriptions and disposes the presenter, while the adapter and relays,
 * held as fields, outlive each view.
 */
package app.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.auth.AuthSession
import app.like.LikeEvent
import app.navigation.navigationActions
import app.navigation.navigator
import app.sessions.SessionViewModel
import app.user.UserCache
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import co.telravik.sessions.BaseFragment
import co.telravik.sessions.R
import co.telravik.sessions.ui.CenterScrollLinearLayoutManager
import com.jakewharton.rxrelay2.PublishRelay
import followers.FollowersFragment
import followers.FollowingOrFollowers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import session.model.MiniUser

class ProfileFragment : BaseFragment(), ProfileFeature.ProfileSource {

    companion object {
        /**
         * Builds the argument bundle read in `onCreateView`. A null uid falls back to the
         * signed-in user, a null displayName to the cached user's name, and a non-null sessionId
         * marks a session to scroll to once it loads.
         */
        fun newInstance(uid: String?, displayName: String?,
            sessionId: String? = null): ProfileFragment =
                ProfileFragment().apply {
                    arguments = Bundle().apply {
                        putString("uid", uid)
                        putString("displayName", displayName)
                        putString("sessionId", sessionId)
                    }
                }
    }

    /**
     * These three must be assigned before `onCreateView` runs, since it reads `authClient` and
     * `userCache` and calls the presenter; otherwise a lateinit access throws.
     */
    lateinit var presenter: ProfileFeature
    lateinit var authClient: AuthSession
    lateinit var userCache: UserCache

    /**
     * Recomputed on every read. It depends on `uid`, which is only set in `onCreateView`, so
     * reading it earlier throws.
     */
    private val isCurrentUser: Boolean
        get() = authClient.uid == uid

    private lateinit var uid: String
    private var displayName: String? = null
    private var sessionId: String? = null

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Created once per fragment instance, so loaded items survive view recreation.
     */
    private val adapter = ProfileListAdapter()

    private val disposables = CompositeDisposable()
    /**
     * Both relays feed `refreshRequests`: explicit refreshes pass through unchanged, and
     * end-of-list requests are throttled.
     */
    private val refreshRelay: PublishRelay<ProfileRefresh> = PublishRelay.create()
    private val endlessRelay: PublishRelay<ProfileRefresh> = PublishRelay.create()
    private val unfollowRequestsRelay: PublishRelay<MiniUser> = PublishRelay.create()
    private val deleteRequestsRelay: PublishRelay<String> = PublishRelay.create()
    private val likeRequestsRelay: PublishRelay<SessionViewModel> = PublishRelay.create()
    private val unlikeRequestsRelay: PublishRelay<SessionViewModel> = PublishRelay.create()

    /**
     * Updates the avatar only when the cache holds a user with a non-null picture URL; otherwise
     * nothing changes.
     */
    private fun bindCurrentUser() {
        userCache.getCachedUser()?.profilePicUrl?.let { adapter.updateUserAvatar(it) }
    }

    private fun onToolbarClicked(view: View) {
        scrollToTop()
    }

    private fun onRefresh() {
        refreshRelay.accept(ProfileRefresh(uid))
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * The menu appears only on the signed-in user's own profile; on any other profile, tapping
     * "more" does nothing.
     */
    private fun showSessionMenu(viewModel: SessionViewModel) {
        if (isCurrentUser) {
            AlertDialog.Builder(requireAppCompatActivity())
                    .setItems(arrayOf(getString(R.string.delete_session),
                            getString(R.string.share_session))) { dialog, index ->
                        when (index) {
                            // Deletion goes out by session id; the row is removed only when the
                            // presenter later emits `RemoveSession`.
                            0 -> deleteRequestsRelay.accept(viewModel.sessionId)
                            1 -> navigationActions().editSession(this,
                                    viewModel.toEditSessionModel())
                        }
                        dialog.cancel()
                    }
                    .show()
        }
    }

    /**
     * Only two request codes with RESULT_OK trigger a reload, by uid only with no cursor or count.
     * Code 112 first refreshes the avatar from the cache. Any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            bindCurrentUser()
            refreshRelay.accept(ProfileRefresh(uid))
        } else if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            refreshRelay.accept(ProfileRefresh(uid))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.profile, menu)
    }

    override fun onCreateView(inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.profile, container, false).also { view ->
                toolbar = view.findViewById(R.id.profile_toolbar)
                recyclerView = view.findViewById(R.id.profile_recycler_view)
                swipeRefreshLayout = view.findViewById(R.id.profile_swipe_refresh_layout)

                requireArguments().apply {
                    // Missing uid means the profile of the signed-in user.
                    uid = getString("uid") ?: authClient.uid
                    displayName = getString("displayName") ?:
                            userCache.getCachedUser()?.displayName
                    sessionId = getString("sessionId")
                }

                // Placeholder title until a `ShowUser` event replaces it with the loaded name.
                toolbar.title = displayName ?: getString(R.string.profile)
                requireAppCompatActivity().setSupportActionBar(toolbar)
                toolbar.setOnClickListener { onToolbarClicked(it) }
                setHasOptionsMenu(true)

                // The up arrow is shown only when there is a back-stack entry to return to.
                if (requireAppCompatActivity().supportFragmentManager
                                .backStackEntryCount > 0) {
                    requireAppCompatActivity().supportActionBar
                            ?.setDisplayHomeAsUpEnabled(true)
                }

                adapter.onFollowersClick = {
                    navigator()
                            .addFragment(FollowersFragment.newInstance(it,
                                    FollowingOrFollowers.FOLLOWERS))
                }
                adapter.onFollowingClick = {
                    navigator()
                            .addFragment(FollowersFragment.newInstance(it,
                                    FollowingOrFollowers.FOLLOWING))
                }
                // Unfollow needs confirmation: only the OK button emits the user, and cancel just
                // closes the dialog.
                adapter.onFollowingTextClick = { userToUnfollow ->
                    AlertDialog.Builder(requireAppCompatActivity())
                            .setMessage(getString(R.string.unfollow_confirm,
                                    userToUnfollow.displayName))
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                unfollowRequestsRelay.accept(userToUnfollow)
                            }
                            .setNegativeButton(android.R.string.cancel) {
                                dialog, _ -> dialog.cancel()
                            }
                            .show()
                }
                adapter.onMoreClick = { showSessionMenu(it) }
                adapter.likeClick = { likeRequestsRelay.accept(it) }
                adapter.unlikeClick = { unlikeRequestsRelay.accept(it) }
                adapter.likesClick = {
                    navigator().openLikes(it.uid, it.sessionId)
                }
                adapter.commentsClick = { uid, sessionId ->
                    navigator().openComments(uid, sessionId)
                }

                recyclerView.layoutManager =
                        CenterScrollLinearLayoutManager(requireAppCompatActivity())
                recyclerView.adapter = adapter
                recyclerView.addItemDecoration(DividerItemDecoration(
                        requireAppCompatActivity(), DividerItemDecoration.VERTICAL).apply {
                    setDrawable(ContextCompat.getDrawable(requireAppCompatActivity(),
                            R.drawable.divider)!!)
                })
                // With no add animation, appended pages show at once.
                recyclerView.itemAnimator?.addDuration = 0
                recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        // End-of-list test: with first visible 15, 5 children and 20 items, 15 + 5
                        // == 20 fires. It fires on every scroll callback while the bottom is in
                        // view, which is why `refreshRequests` throttles this relay. The cast
                        // throws if the layout manager is not a LinearLayoutManager.
                        if (layoutManager.findFirstVisibleItemPosition() +
                                layoutManager.childCount == layoutManager.itemCount) {
                            // The last loaded session's epoch millis serve as the paging cursor
                            // for older sessions.
                            endlessRelay.accept(ProfileRefresh(
                                    uid, adapter.getLastSessionEpochMilli()))
                        }
                    }
                })
                swipeRefreshLayout.setOnRefreshListener { onRefresh() }

                // Bound before the subscriptions and the initial refresh below. A PublishRelay
                // does not replay, so a value accepted before anything subscribes is lost.
                presenter.bindActions(this)

                disposables.addAll(
                        presenter.profileEvents.subscribe {
                            when (it) {
                                is SessionAction.ShowUser -> {
                                    toolbar.title = it.userItem.user.displayName
                                    adapter.setUserItem(it.userItem)
                                }
                                is SessionAction.ShowSessions -> {
                                    // A full list replaces the adapter contents and ends any
                                    // swipe-refresh spinner.
                                    adapter.setSessions(it.sessionItems)
                                    swipeRefreshLayout.isRefreshing = false
                                    // Jump once to the session passed in the arguments
                                    if (sessionId != null) {
                                        adapter.indexOfSession(sessionId!!).let {
                                            if (it != -1) {
                                                recyclerView.smoothScrollToPosition(it)
                                                sessionId = null
                                            }
                                        }
                                    }
                                }
                                is SessionAction.AppendSessions -> {
                                    adapter.appendSessions(it.sessionItems, it.appendAfter)
                                }
                                is SessionAction.Empty -> {
                                    // An empty result shows a snackbar and stops the spinner,
                                    // leaving the current list in place.
                                    showFragmentSnackbar(container)
                                    swipeRefreshLayout.isRefreshing = false
                                }
                                is SessionAction.UpdateFollowState -> {
                                    adapter.updateFollowState(it.followState)
                                }
                                is SessionAction.ShowFollowError -> {
                                    showFragmentSnackbar(container)
                                    // After a follow error, the state carried by the event is
                                    // reapplied so the button matches it.
                                    adapter.updateFollowState(it.followState)
                                }
                                is SessionAction.RemoveSession -> {
                                    adapter.removeSession(it.sessionId)
                                }
                            }
                        },
                        presenter.likeUpdates.subscribe {
                            when (it) {
                                is LikeEvent.Liked -> {
                                    showFragmentSnackbar(container)
                                    adapter.updateSession(it.sessionViewModel)
                                }
                                is LikeEvent.Unliked -> {
                                    adapter.updateSession(it.sessionViewModel)
                                }
                            }
                        }
                )

                // Reload at least as many sessions as the adapter already holds
                val refreshSessionCount = if (adapter.itemCount > 20) {
                    // Example: an adapter holding 35 items requests 35; one holding 8 requests the
                    // floor of 20. This matters when the view is recreated while the adapter keeps
                    // its items.
                    adapter.itemCount.toLong()
                } else {
                    20L
                }
                // A null cursor asks for the newest sessions.
                refreshRelay.accept(ProfileRefresh(uid, null, refreshSessionCount))
            }

    override fun onDestroyView() {
        super.onDestroyView()
        // `clear` rather than `dispose` leaves the container usable when the next view subscribes
        // again.
        disposables.clear()
        presenter.dispose()
        // The adapter outlives the view, so it lets go of the old list.
        recyclerView.adapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                // The up arrow pops the fragment back stack instead of finishing the activity.
                android.R.id.home -> {
                    navigator().popBackStack()
                    true
                }
                R.id.action_edit_profile -> {
                    navigationActions()
                            .openEditProfile(this)
                    true
                }
                R.id.action_settings -> {
                    navigationActions().openSettings(this)
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Read once so both items use the same value.
        val isCurrentUser = isCurrentUser
        menu.findItem(R.id.action_edit_profile).isVisible = isCurrentUser
        menu.findItem(R.id.action_settings).isVisible = isCurrentUser
    }

    /**
     * `throttleFirst` lets the first end-of-list request in each one-second window through and
     * drops the rest; explicit refreshes are never dropped.
     */
    override fun refreshRequests(): Observable<ProfileRefresh> =
            Observable.merge(refreshRelay, endlessRelay.throttleFirst(1, TimeUnit.SECONDS))

    /**
     * Follow taps come straight from the adapter's own stream with no confirmation, unlike
     * unfollow.
     */
    override fun followRequests(): Observable<MiniUser> = adapter.getFollowClicks()

    override fun unfollowRequests(): Observable<MiniUser> = unfollowRequestsRelay

    override fun likeRequests(): Observable<SessionViewModel> = likeRequestsRelay

    override fun unlikeRequests(): Observable<SessionViewModel> = unlikeRequestsRelay

    override fun deleteSessionIds(): Observable<String> = deleteRequestsRelay
}
