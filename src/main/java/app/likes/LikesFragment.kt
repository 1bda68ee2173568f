/*
 * Shows the users who liked one session and lets the viewer follow or unfollow them. The fragment
 * exposes three streams that FollowController reads after bind: refreshSubject asks for a load,
 * the adapter emits follow taps, and unfollowSubject emits unfollows the user has confirmed. The
 * controller answers with FollowAction events, which update adapter rows or show a snackbar. In
 * onCreateView the event subscription is made before bind, and bind happens before the first
 * refresh is pushed; onDestroyView disposes both the subscription and the presenter.
 */
package app.likes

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
import app.likes.unfollow.FollowAction
import app.likes.unfollow.FollowAdapter
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import co.telravik.sessions.BaseFragment
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import app.navigation.navigator
import session.model.MiniUser

class LikesFragment : BaseFragment(), FollowController.FollowSources {

  private lateinit var toolbar: Toolbar
  private lateinit var recyclerView: RecyclerView

  /**
   * PublishRelay keeps no value and gives each value only to subscribers present at that moment,
   * so a value accepted before anyone subscribes is lost.
   */
  private val refreshSubject: PublishRelay<LikesRefresh> = PublishRelay.create()
  private val unfollowSubject: PublishRelay<MiniUser> = PublishRelay.create()

  private val adapter = FollowAdapter()

  @Inject lateinit var presenter: FollowController

  private lateinit var sessionId: String
  private lateinit var uid: String

  private lateinit var disposable: Disposable

  override val likesSource: Observable<LikesRefresh>
    get() = refreshSubject

  override val followSource: Observable<MiniUser>
    get() = adapter.followClicks

  override val unfollowSource: Observable<MiniUser>
    get() = unfollowSubject

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_likes, container, false)
    toolbar = view.findViewById(R.id.likes_toolbar)
    recyclerView = view.findViewById(R.id.likes_recycler_view)

    // Both keys are set only by newInstance. A fragment created any other way has no arguments and
    // throws here.
    uid = requireArguments().getString(KEY_UID)!!
    sessionId = requireArguments().getString(KEY_SESSION_ID)!!

    toolbar.title = getString(R.string.likes_title)
    requireAppCompatActivity().setSupportActionBar(toolbar)

    setHasOptionsMenu(true)

    requireAppCompatActivity().supportActionBar
        ?.setDisplayHomeAsUpEnabled(true)

    // This lambda's uid parameter shadows the uid field and holds the clicked row's id.
    adapter.onUserClick = { uid, displayName ->
      navigator()
          .openProfile(uid, displayName)
    }
    // Tapping a user already followed opens a confirmation dialog first. Only OK emits to
    // unfollowSubject; Cancel emits nothing.
    adapter.onFollowingClick = { miniUser ->
      AlertDialog.Builder(requireAppCompatActivity())
          .setMessage(getString(R.string.unfollow_dialog_message, miniUser.displayName))
          .setPositiveButton(android.R.string.ok) { _, _ ->
            unfollowSubject.accept(miniUser)
          }
          .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
          .show()
    }

    recyclerView.layoutManager = LinearLayoutManager(requireAppCompatActivity())
    recyclerView.adapter = adapter

    val dividerItemDecoration = DividerItemDecoration(
        requireAppCompatActivity(),
        DividerItemDecoration.VERTICAL
    )
    val dividerDrawable = ContextCompat.getDrawable(requireAppCompatActivity(), R.drawable.divider)
    dividerItemDecoration.setDrawable(dividerDrawable!!)
    recyclerView.addItemDecoration(dividerItemDecoration)

    val itemAnimator = recyclerView.itemAnimator
    if (itemAnimator != null) {
      // With an add duration of zero, newly submitted rows show up without an insert animation.
      itemAnimator.addDuration = 0
    }

    disposable = presenter.events()
        .subscribe { followAction ->
          when (followAction) {
            is FollowAction.ShowUsers -> adapter.submitUsers(followAction.users)
            is FollowAction.UpdateUser -> adapter.updateFollowState(
                followAction.uid,
                followAction.followState
            )
            is FollowAction.ShowFollowError -> {
              // The snackbar is anchored on the container passed to onCreateView, which is
              // nullable.
              showFragmentSnackbar(container)
              // Sets the row back to the state carried by the error. For example, after a failed
              // unfollow the state is FOLLOWING, which undoes the optimistic CAN_FOLLOW.
              adapter.updateFollowState(followAction.uid, followAction.followState)
            }
            is FollowAction.Idle -> {
              showFragmentSnackbar(container)
            }
          }
        }
    presenter.bind(this)

    // Start loading
    refreshSubject.accept(LikesRefresh(uid, sessionId))

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Both are created again in onCreateView when the view is recreated, so they have to be
    // released here, together with the view.
    disposable.dispose()
    presenter.dispose()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar's up arrow pops the back stack instead of using the activity's default up
    // handling.
    return if (item.itemId == android.R.id.home) {
      navigator()
          .popBackStack()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  companion object {

    private const val KEY_UID = "uid"
    private const val KEY_SESSION_ID = "sessionId"

    /**
     * This is the only place that sets the uid and sessionId arguments that onCreateView needs.
     */
    fun newInstance(
      uid: String,
      sessionId: String
    ): LikesFragment {
      val likesFragment = LikesFragment()
      val bundle = Bundle()
      bundle.putString(KEY_UID, uid)
      bundle.putString(KEY_SESSION_ID, sessionId)
      likesFragment.arguments = bundle
      return likesFragment
    }
  }
}
