/*
 * Shows a session's comments in a list, lets the user post and delete them, and acts as the
 * CommentsSource that feeds user input to a CommentsFeature presenter. onCreateView reads the
 * session ids from the arguments, wires the adapter callbacks and the list, and subscribes to
 * presenter.events to render each CommentAction. It then binds the presenter and pushes one
 * CommentsRefresh to ask for the first load. Input reaches the presenter through three streams: a
 * refresh relay, a delete relay filled from a confirm dialog, and send-button clicks mapped to
 * AddCommentInput. presenter and authClient must be set before the view is created.
 */
package app.comments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthSession
import app.navigation.navigator
import app.util.getTextString
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import app.util.truncate
import co.telravik.sessions.BaseFragment
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import view.clicks.clicks

class CommentsFragment : BaseFragment(), CommentsFeature.CommentsSource {

  companion object {
    /**
     * Stores both ids under the keys that onCreateView reads back with !!, so a fragment built
     * without this factory throws there.
     */
    fun newInstance(sessionUid: String, sessionId: String): CommentsFragment {
      return CommentsFragment().apply {
        setArguments(Bundle().apply {
          putString("sessionUid", sessionUid)
          putString("sessionId", sessionId)
        })
      }
    }
  }

  /**
   * Adds up downward scroll distance and hides the keyboard each time the total reaches threshold,
   * then counts again from zero; upward scrolls (dy <= 0) neither add to the total nor reset it.
   * With threshold 24 and steps of 10, the keyboard hides on the third step (30 >= 24).
   */
  class ScrollListener(private val threshold: Int, private val fragment: CommentsFragment)
    : RecyclerView.OnScrollListener() {
    private var scrolled = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Hide the keyboard when the user scrolls
      if (dy > 0) {
        scrolled += dy
        if (scrolled >= threshold) {
          scrolled = 0
          fragment.hideKeyboard()
        }
      }
    }
  }

  private lateinit var recyclerView: RecyclerView
  private lateinit var commentEditText: EditText
  private lateinit var sendCommentButton: ImageView

  private lateinit var sessionUid: String
  private lateinit var sessionId: String

  /**
   * Assigned in onCreateView and disposed in onDestroyView, so onDestroyView relies on
   * onCreateView having run.
   */
  private lateinit var disposable: Disposable

  /**
   * Must be set from outside before onCreateView, which calls events and bind on it; an unset
   * value throws there.
   */
  lateinit var presenter: CommentsFeature

  lateinit var authClient: AuthSession

  private lateinit var toolbar: Toolbar

  private val commentsRefreshRelay = PublishRelay.create<CommentsRefresh>()
  private val deleteCommentRelay = PublishRelay.create<DeleteCommentInput>()

  private val adapter = CommentAdapter()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_comments, container, false)

    toolbar = view.findViewById(R.id.comments_toolbar)
    recyclerView = view.findViewById(R.id.comments_recycler_view)
    commentEditText = view.findViewById(R.id.comment_edit_text)
    sendCommentButton = view.findViewById(R.id.comment_send_button)

    with(toolbar) {
      title = getString(R.string.comments_title)
    }

    setHasOptionsMenu(true)

    requireAppCompatActivity().setSupportActionBar(toolbar)
    requireAppCompatActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)

    sessionUid = requireArguments().getString("sessionUid")!!
    sessionId = requireArguments().getString("sessionId")!!

    // The delete dialog opens only for the comment's author or the session owner; other
    // long-clicks do nothing. DeleteCommentInput takes sessionId from the lambda argument, which
    // shadows the field, and takes sessionUid from the field.
    adapter.commentLongClick = { commentUid, sessionId, commentId ->
      if (commentUid == authClient.uid || sessionUid == authClient.uid) {
        AlertDialog.Builder(requireAppCompatActivity())
            .setMessage(getString(R.string.delete_comment_message))
            .setPositiveButton(android.R.string.ok) { _, _ ->
              deleteCommentRelay.accept(DeleteCommentInput(sessionUid, sessionId, commentId))
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .show()
      }
    }

    adapter.userNameClick = { uid, displayName ->
      navigator().openProfile(uid, displayName)
    }

    recyclerView.apply {
      layoutManager = LinearLayoutManager(requireAppCompatActivity())
      adapter = this@CommentsFragment.adapter
      addItemDecoration(DividerItemDecoration(requireAppCompatActivity(), DividerItemDecoration
          .VERTICAL).apply {
        setDrawable(ContextCompat.getDrawable(requireAppCompatActivity(), R.drawable.divider_grey_1dp)!!)
      })
      // Zero add duration makes inserted rows appear at once.
      itemAnimator?.addDuration = 0L
      // The keyboard hides once the list has scrolled down by the system touch slop distance.
      addOnScrollListener(ScrollListener(ViewConfiguration.get(recyclerView.context).scaledTouchSlop, this@CommentsFragment))
    }

    // Idle disables the send button and greys it. ShowComments, AddComment and Ignored enable it
    // again and clear the filter. AddComment also empties the input and scrolls to the last row.
    disposable = presenter.events
        .subscribe { event ->
          when (event) {
            is CommentAction.ShowComments -> {
              adapter.submitComments(event.comments)
              sendCommentButton.apply {
                isEnabled = true
                colorFilter = null
              }
            }
            is CommentAction.AddComment -> {
              adapter.addComment(event.comment)
              sendCommentButton.apply {
                isEnabled = true
                colorFilter = null
              }
              commentEditText.setText("")
              recyclerView.scrollToPosition(adapter.itemCount - 1)
            }
            is CommentAction.RemoveComment -> {
              adapter.removeComment(event.commentId)
            }
            is CommentAction.Idle -> {
              sendCommentButton.apply {
                isEnabled = false
                setColorFilter(Color.GRAY)
              }
            }
            is CommentAction.Ignored ->
              showFragmentSnackbar(container)
                  .also {
                    sendCommentButton.apply {
                      isEnabled = true
                      colorFilter = null
                    }
                  }
          }
        }

    presenter.bind(this)

    // A PublishRelay passes a value only to current subscribers, so this first refresh must come
    // after bind, where the presenter can subscribe to refreshes().
    commentsRefreshRelay.accept(CommentsRefresh(sessionUid, sessionId))

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Make sure all relays are stopped
    disposable.dispose()
    // Both the events subscription and the presenter are released here, because onCreateView
    // subscribes and binds again each time the view is recreated.
    presenter.dispose()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // Handles the Up arrow enabled on the action bar by popping the navigator's back stack.
      android.R.id.home -> {
        navigator().popBackStack()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun refreshes(): Observable<CommentsRefresh> = commentsRefreshRelay

  /**
   * The predicate is false only for an empty field, so whitespace-only text still produces an
   * AddCommentInput. The text is cut by truncate(500) before it is sent.
   */
  override fun additions() =
      sendCommentButton.clicks()
          .share()
          .filter { commentEditText.getTextString().isNotEmpty() }
          .map { AddCommentInput(sessionUid, sessionId, commentEditText.getTextString().truncate(500)) }

  /**
   * Fed only by the OK button of the delete dialog.
   */
  override fun deletions() = deleteCommentRelay

  /**
   * Called by the nested ScrollListener. HIDE_NOT_ALWAYS leaves a keyboard that was opened with
   * SHOW_FORCED on screen.
   */
  private fun hideKeyboard() {
    with(requireAppCompatActivity()) {
      (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
          .hideSoftInputFromWindow(commentEditText.windowToken, InputMethodManager
              .HIDE_NOT_ALWAYS)
    }
  }

}
