/*
 * Shows a feed of sessions in a swipe-to-refresh list and turns user input into request streams
 * for FeedPresenter. Taps, swipes, scrolling to the end and activity results push values into
 * PublishRelays. The presenter reads these through the FeedView methods at the bottom and answers
 * on feedEvents and likeUpdates, which onCreateView subscribes to and applies to the adapter.
 * presenter and authClient must be assigned before onCreateView runs. Each view lifetime binds in
 * onCreateView and unbinds in onDestroyView.
 */
package feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.auth.AuthSession
import app.like.LikeEvent as LikeUpdate
import app.navigation.navigationActions
import app.navigation.navigator
import app.sessions.SessionViewModel
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import feed.SessionAction as FeedEvent

class FeedFragment : ScreenFragment(), FeedPresenter.FeedView {

    /**
     * Carries full reloads from the swipe, activity results and onCreateView. It is kept apart
     * from loadMoreRelay so that only load-more requests are throttled in refreshRequests.
     */
    private val refreshRelay = PublishRelay.create<FeedRefresh>()
    private val loadMoreRelay = PublishRelay.create<FeedRefresh>()
    /**
     * Carries the sessionId of a session the user chose to delete in the more dialog.
     */
    private val deleteSessionRelay = PublishRelay.create<String>()
    private val likeRelay = PublishRelay.create<SessionViewModel>()
    private val unlikeRelay = PublishRelay.create<SessionViewModel>()
    /**
     * Holds the subscriptions to presenter output made in onCreateView; clear rather than dispose
     * in onDestroyView leaves it usable when the view is created again.
     */
    private val disposables = CompositeDisposable()


    /**
     * Set true before a user-triggered reload so the next ShowSessions scrolls to the top;
     * ShowSessions and ClearSessions reset it to false.
     */
    private var pendingRefresh = false
    /**
     * Lives as long as the fragment, not the view, so its items survive onDestroyView and feed the
     * reload limit computed at the end of onCreateView.
     */
    private val adapter = FeedAdapter()

    /**
     * Both must be assigned before onCreateView, which uses them; reading a lateinit property
     * before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: FeedPresenter
    lateinit var authClient: AuthSession

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Reloads the feed after RESULT_OK for request code 123 or 233; other codes or results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 123 && resultCode == Activity.RESULT_OK -> {
                // Request code 123 also sets pendingRefresh, so the reloaded list scrolls to
                // position 0.
                pendingRefresh = true
                refreshRelay.accept(FeedRefresh())
            }
            requestCode == 233 && resultCode == Activity.RESULT_OK -> {
                // Request code 233 clears pendingRefresh, so the reload replaces the list without
                // the scroll to position 0.
                pendingRefresh = false
                refreshRelay.accept(FeedRefresh())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.feed_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.feed_fragment, container, false)
        toolbar = view.findViewById(R.id.feed_toolbar)
        recyclerView = view.findViewById(R.id.feed_recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.feed_swipe_refresh_layout)

        toolbar.title = getString(R.string.feed_title)
        requireAppCompatActivity().setSupportActionBar(toolbar)


        //handy way to quickly scroll to the top
        toolbar.setOnClickListener {
            scrollToTop()
        }


        adapter.onUserNameClick = { uid, displayName ->
            navigator().openProfile(uid, displayName)
        }

        // Shows the options dialog only for sessions whose uid equals authClient.uid; on other
        // users' sessions the tap does nothing.
        adapter.onMoreClick = { viewModel ->
            if (viewModel.uid == authClient.uid) {
                AlertDialog.Builder(requireAppCompatActivity())
                        .setItems(arrayOf<CharSequence>(
                                getString(R.string.feed_option_delete),
                                getString(R.string.feed_option_share))) { dialog, which ->
                            when (which) {
                                // Index 0 is the first label in the array; the id goes through the
                                // presenter's delete transformer and comes back as feed events.
                                0 -> deleteSessionRelay.accept(viewModel.sessionId)
                                1 -> navigationActions().editSession(this, viewModel.toEditSessionModel())
                            }
                            // Closes the dialog after either choice.
                            dialog.cancel()
                        }.show()
            }
        }

        // Like taps go to likeRelay and unlike taps to unlikeRelay; see likeRequests and
        // unlikeRequests for where each ends up.
        adapter.likeClick = { viewModel -> likeRelay.accept(viewModel) }
        adapter.unlikeClick = { viewModel -> unlikeRelay.accept(viewModel) }
        adapter.likesClick = { viewModel -> navigator().openLikes(viewModel.uid, viewModel.sessionId) }
        adapter.commentsClick = {uid, sessionId -> navigator().openComments(uid, sessionId)}

        recyclerView.layoutManager = LinearLayoutManager(requireAppCompatActivity())
        recyclerView.adapter = adapter
        //add item separator decoration
        val dividerItemDecoration = DividerItemDecoration(requireAppCompatActivity(), LinearLayout.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireAppCompatActivity(), R.drawable.feed_divider)!!)
        recyclerView.addItemDecoration(dividerItemDecoration)


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // True when the last item is on screen, e.g. first visible 15 plus 5 children
                // equals 20 items. It fires on every scroll callback while the end is visible, so
                // repeated load-more requests are thinned only by the throttle in refreshRequests.
                if (layoutManager.findFirstVisibleItemPosition() + layoutManager.childCount == layoutManager.itemCount) {
                    // startAfter is the epochMilli of the last held session and marks where the
                    // next page begins; limit keeps its default of 20.
                    loadMoreRelay.accept(FeedRefresh(startAfter = adapter.lastSessionEpochMilli))
                }
            }
        })

        //remove the item animation
        recyclerView.itemAnimator?.addDuration = 0
        //required to make the menu appear in the action bar
        setHasOptionsMenu(true)
        swipeRefreshLayout.setOnRefreshListener {
            pendingRefresh = true
            refreshRelay.accept(FeedRefresh())
        }

        // bind wires the relays into the presenter, and feedEvents is subscribed before the first
        // refresh is pushed; PublishRelay does not replay, so a result emitted before subscribing
        // would be lost.
        presenter.bind(this)
        disposables.addAll(presenter.feedEvents.subscribe { feedEvent ->
            when (feedEvent) {
                FeedEvent.ClearSessions -> {
                    showFragmentSnackbar(container)
                    swipeRefreshLayout.isRefreshing = false
                    pendingRefresh = false
                }

                is FeedEvent.ShowSessions -> {
                    adapter.replaceSessions(feedEvent.sessionViewModels)
                    // Only a user-triggered reload jumps to the top; the initial load in
                    // onCreateView keeps the current position unless a reload was already pending.
                    if (pendingRefresh) recyclerView.scrollToPosition(0)
                    swipeRefreshLayout.isRefreshing = false
                    pendingRefresh = false
                }

                is FeedEvent.AppendSessions -> adapter.appendSessions(feedEvent.sessionViewModels, feedEvent.appendAfter)

                is FeedEvent.RemoveSession -> adapter.removeSession(feedEvent.sessionId)
            }
        },

            presenter.likeUpdates.subscribe { likeUpdate ->
                when (likeUpdate) {
                    is LikeUpdate.Liked -> {
                        showFragmentSnackbar(container)
                        adapter.updateSession(likeUpdate.sessionViewModel)
                    }

                    is LikeUpdate.Unliked -> adapter.updateSession(likeUpdate.sessionViewModel)
                }
            })


        //reload at least as many sessions as the adapter already holds
        val limit = if (adapter.itemCount <= 20) 20L else adapter.itemCount.toLong()
        // With 35 items the limit is 35, so a recreated view reloads everything it showed; with 0
        // to 20 items it is 20. startAfter stays null, so this is a full reload from the start.
        refreshRelay.accept(FeedRefresh(limit = limit))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops this view's subscriptions so no later event touches the destroyed layout.
        disposables.clear()
        presenter.unbind()
    }

    /**
     * The edit-profile, add-session and contacts items are handled here; other items go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_edit_profile -> {
            navigationActions().openEditProfile(this)
            true
        }
        R.id.menu_add_session -> {
            navigationActions().addSession(this)
            true
        }
        R.id.menu_contacts -> {
            navigationActions().openContacts(requireActivity())
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Passes full reloads unthrottled, while throttleFirst keeps only the first load-more request
     * in each one-second window: requests at 0, 300 and 1200 ms pass the first and the third.
     */
    override fun refreshRequests(): Observable<FeedRefresh> =
            Observable.merge(
                    refreshRelay,
                    loadMoreRelay.throttleFirst(1, TimeUnit.SECONDS)
            )

    /**
     * Like taps, sent through likeTransformer and answered on likeUpdates.
     */
    override fun likeRequests(): Observable<SessionViewModel> = likeRelay

    /**
     * Session ids chosen for deletion; their results arrive on feedEvents alongside feed loads.
     */
    override fun deleteSessions(): Observable<String> = deleteSessionRelay

    /**
     * Carries unlike taps from unlikeRelay, which the presenter passes to unlikeTransformer.
     */
    override fun unlikeRequests(): Observable<SessionViewModel> = unlikeRelay

    /**
     * Called on toolbar taps; jumps to position 0 without smooth scrolling.
     */
    fun scrollToTop() = recyclerView.scrollToPosition(0)

}
