/*
 * Shows a list of users for one uid. The arguments pick the list: the users that uid follows, or
 * its followers. On view creation the fragment wires the adapter's clicks into relays and
 * subscribes to the presenter's events. It then binds the presenter, and only after that pushes
 * the uid, so the load has a listener. Follow clicks go straight from the adapter, while an
 * unfollow must first be confirmed in a dialog. onDestroyView disposes the event subscription and
 * clears the presenter's streams.
 */
package followers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.likes.unfollow.FollowAdapter
import app.likes.unfollow.FollowAction as FollowEvent
import app.navigation.navigator
import co.telravik.sessions.R.drawable as DrawableRes
import co.telravik.sessions.R.layout as LayoutIds
import co.telravik.sessions.R.string as StringIds
import co.telravik.sessions.R.id as ViewIds
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import co.telravik.sessions.BaseFragment
import com.jakewharton.rxrelay2.PublishRelay
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import session.model.MiniUser

@AndroidEntryPoint
class FollowersFragment: BaseFragment(), FollowersPresenter.FollowersView {
    /**
     * These relays keep no value, so anything accepted before the presenter subscribes is dropped.
     */
    private val uidSubject = PublishRelay.create<String>()
    private val unfollowSubject = PublishRelay.create<MiniUser>()
    private val adapter = FollowAdapter()

    @Inject
    lateinit var presenter: FollowersPresenter

    private lateinit var disposable: Disposable
    private lateinit var uid: String

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView

    companion object {
        /**
         * Stores the uid and list kind in the arguments. onCreateView reads both back with
         * requireArguments, a non-null assertion and a cast, so a fragment created without these
         * arguments throws there.
         */
        fun newInstance(uid: String, followingOrFollowers: FollowingOrFollowers): FollowersFragment {
            val fragment = FollowersFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putSerializable("followingOrFollowers", followingOrFollowers)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.fragment_following, container, false)
        toolbar = view.findViewById(ViewIds.following_toolbar)
        recyclerView = view.findViewById(ViewIds.following_recycler_view)

        val followingOrFollowers = requireArguments().getSerializable("followingOrFollowers") as FollowingOrFollowers
        // Only FOLLOWING gets the following title; any other value gets the followers title.
        toolbar.title = if (followingOrFollowers == FollowingOrFollowers.FOLLOWING) getString(StringIds.following) else getString(StringIds.followers)
        requireAppCompatActivity().setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
        requireAppCompatActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter.onUserClick = { uid, displayName ->
            navigator().openProfile(uid, displayName)
        }

        // Unfollowing needs confirmation: only OK emits the user on unfollowSubject, and cancel
        // just closes the dialog with nothing emitted.
        adapter.onFollowingClick = { miniUser ->
            AlertDialog.Builder(requireAppCompatActivity())
                .setMessage(getString(StringIds.unfollow_message, miniUser.displayName))
                .setPositiveButton(android.R.string.ok) { _, _ -> unfollowSubject.accept(miniUser) }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
                .show()
        }

        recyclerView.layoutManager = LinearLayoutManager(requireAppCompatActivity())
        recyclerView.adapter = adapter

        val itemDecoration = DividerItemDecoration(requireAppCompatActivity(), DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireAppCompatActivity(), DrawableRes.divider)!!)
        recyclerView.addItemDecoration(itemDecoration)

        // A zero add duration makes new rows appear without an add animation when a list is
        // submitted.
        recyclerView.itemAnimator?.addDuration = 0L
        uid = requireArguments().getString("uid")!!

        // Subscribed before bind, because the presenter's event relay does not replay and anything
        // emitted earlier would be lost.
        disposable = presenter.events.subscribe { event ->
            when (event) {
                is FollowEvent.ShowUsers -> adapter.submitUsers(event.users)
                is FollowEvent.UpdateUser -> adapter.updateFollowState(event.uid, event.followState)
                is FollowEvent.ShowFollowError -> {
                    // On a follow error the snackbar helper is called and the row is reset to the
                    // follow state carried in the event.
                    showFragmentSnackbar(this@FollowersFragment, container)
                    adapter.updateFollowState(event.uid, event.followState)
                }
                is FollowEvent.Idle -> showFragmentSnackbar(this@FollowersFragment, container)
            }
        }

        presenter.bind(this@FollowersFragment, followingOrFollowers)
        // Emitted only after bind, since the uid relay has no replay; this single value is what
        // starts the list load.
        uidSubject.accept(uid)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter's streams are cleared but it stays reusable, so a later onCreateView can
        // subscribe and bind again.
        disposable.dispose()
        presenter.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                navigator().popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Follow clicks come straight from the adapter without a dialog, unlike unfollows, which pass
     * through unfollowSubject.
     */
    override fun uidSignal(): Observable<String> = uidSubject
    override fun followSignal(): Observable<MiniUser> = adapter.followClicks
    override fun unfollowSignal(): Observable<MiniUser> = unfollowSubject
}
