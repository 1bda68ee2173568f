package followers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.likes.unfollow.FollowAdapter
import app.likes.unfollow.FollowEvent
import app.navigation.navigator
import app.profile.DrawableRes
import app.profile.LayoutIds
import app.profile.StringIds
import app.profile.ViewIds
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import session.model.MiniUser

@AndroidEntryPoint
class FollowersFragment: Fragment(), FollowersPresenter.FollowersView {
    private val uidSubject = i8.c_2.L<String>()
    private val miniUserSubject = i8.c_2.L<MiniUser>()
    private val adapter = FollowAdapter()

    @Inject
    lateinit var presenter: FollowersPresenter

    private lateinit var disposable: s9.b_2
    private lateinit var uid: String

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView

    companion object {
        fun newInstance(uid: String, followingOrFollowers: FollowingOrFollowers): FollowersFragment {
            val fragment = FollowersFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putSerializable("followingOrFollowers", followingOrFollowers)
            fragment.P1(bundle)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.fragment_following, container, false)
        toolbar = view.findViewById(ViewIds.following_toolbar)
        recyclerView = view.findViewById(ViewIds.following_recycler_view)

        // The key must match the one newInstance stores. The cast assumes the fragment was built
        // through newInstance.
        val followingOrFollowers = I1().getSerializable("followingOrFollowers") as FollowingOrFollowers
        toolbar.title = if (followingOrFollowers == FollowingOrFollowers.FOLLOWING) j0(StringIds.following) else j0(StringIds.followers)
        requireAppCompatActivity().setSupportActionBar(toolbar)
        R1(true)
        requireAppCompatActivity().supportActionBar?.s(true)

        adapter.onUserClick { uid, displayName ->
            navigator().showProfile(uid, displayName)
        }

        // An unfollow is sent only when the user confirms with OK. Cancel sends nothing.
        adapter.onFollowingClick { miniUser ->
            AlertDialog.Builder(requireAppCompatActivity())
                .i(getString(StringIds.unfollow_message, miniUser.displayName))
                .o(android.R.string.ok) { _, _ -> miniUserSubject.accept(miniUser) }
                .j(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
                .t()
        }

        recyclerView.layoutManager = LinearLayoutManager(requireAppCompatActivity())
        recyclerView.adapter = adapter

        val itemDecoration = DividerItemDecoration(requireAppCompatActivity(), DividerItemDecoration.VERTICAL)
        // This throws if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireAppCompatActivity(), DrawableRes.divider)!!)
        recyclerView.h(itemDecoration)

        recyclerView.itemAnimator?.v(0L)
        // This is non-null for fragments built through newInstance, which always stores "uid".
        uid = I1().getString("uid")!!

        // This subscribes to presenter events before bind and the uid push, so the first results
        // reach the adapter.
        disposable = presenter.events.x { event ->
            when (event) {
                is FollowEvent.ShowUsers -> adapter.submitUsers(event.users)
                is FollowEvent.UpdateUser -> adapter.updateFollowState(event.uid, event.followState)
                is FollowEvent.ShowFollowError -> {
                    // A failed follow shows a snackbar and also resets the row to the state
                    // carried by the event.
                    showFragmentSnackbar(this@FollowersFragment, container)
                    adapter.updateFollowState(event.uid, event.followState)
                }
                is FollowEvent.Idle -> showFragmentSnackbar(this@FollowersFragment, container)
            }
        }

        presenter.bind(this@FollowersFragment, followingOrFollowers)
        // The uid is pushed only after bind has attached the presenter chains to the three
        // signals.
        uidSubject.accept(uid)
        return view
    }

    override fun N0() {
        super.N0()
        disposable.e()
        presenter.dispose()
    }

    override fun U0(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                navigator().navigateUp()
                true
            }
            else -> super.U0(item)
        }
    }

    /**
     * This carries the profile uid. The presenter turns it into the following or followers list.
     */
    override fun followingSignal(): o9.b_2<String> = uidSubject
    /**
     * These feed the follow processor in the presenter.
     */
    override fun followersSignal(): o9.b_2<MiniUser> = adapter.followClicks
    /**
     * Only confirmed unfollows from the dialog arrive here. They feed the unfollow transformer.
     */
    override fun followStateSignal(): o9.b_2<MiniUser> = miniUserSubject
}
