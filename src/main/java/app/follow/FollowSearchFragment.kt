/*
 * Shows a searchable list of users with follow controls, acting as the presenter's Source. Typing,
 * follow-button taps and confirmed unfollows flow through relays and adapter streams into the
 * presenter. The fragment subscribes to presenter events, which refresh the adapter or show a
 * snackbar. onCreateView sets up views, subscribes and binds. onActivityCreated asks for
 * suggestions while the field is empty. onDestroyView removes the text watcher, unbinds and
 * disposes.
 */
package app.follow

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.likes.unfollow.FollowAdapter
import app.likes.unfollow.FollowAction as FollowEvent
import app.navigation.navigator
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import session.model.MiniUser

class FollowSearchFragment : FeedItem(), FollowPresenter.Source {

    /**
     * Must be assigned before onCreateView runs, since that method subscribes to its events and
     * calls bind; an unassigned lateinit throws there.
     */
    lateinit var presenter: FollowPresenter

    /**
     * Each PublishRelay delivers only to current subscribers, so anything pushed before
     * presenter.bind subscribes to these Source streams is dropped.
     */
    private val suggestionRequestRelay = PublishRelay.create<Int>()
    private val queryRelay = PublishRelay.create<String>()
    private val unfollowRelay = PublishRelay.create<MiniUser>()
    private val adapter = FollowAdapter()

    private lateinit var toolbar: LinearLayout
    private lateinit var searchText: EditText
    private lateinit var clearQuery: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var disposable: Disposable

    //region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.follow_search, container, false)

        toolbar = view.findViewById(R.id.follow_toolbar)
        searchText = view.findViewById(R.id.follow_search_text)
        clearQuery = view.findViewById(R.id.follow_clear_query)
        recyclerView = view.findViewById(R.id.follow_recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(recyclerView.context, R.drawable.divider)!!)
        })

        // Hide the keyboard once the list has been scrolled down past the touch slop.
        val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
        // A mutable int box the scroll listener updates; it accumulates downward scroll between
        // keyboard hides.
        val scrollDistance = Ref.IntRef()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolling counts, and upward scrolling does not reset the total.
                // With a slop of 16, scrolls of 10 then 8 reach 18, which hides the keyboard and
                // resets the total to 0.
                if (dy > 0) {
                    scrollDistance.element += dy

                    if (scrollDistance.element >= touchSlop) {
                        scrollDistance.element = 0

                        hideKeyboard()
                    }
                }
            }
        })

        // Don't animate items added to the list.
        recyclerView.itemAnimator?.addDuration = 0
        recyclerView.adapter = adapter

        clearQuery.setOnClickListener(::onClearClicked)
        searchText.addTextChangedListener(queryWatcher)
        searchText.setOnFocusChangeListener(::onSearchFocusChanged)

        // Handle user clicks.
        adapter.onUserClick = { uid: String, displayName: String -> navigator().openProfile(uid, displayName) }

        // Tapping an already-followed user asks for confirmation first. Only OK pushes the user
        // into unfollowRelay, which the presenter passes through its unfollow transformer; cancel
        // sends nothing.
        adapter.onFollowingClick = {
            val message = getString(R.string.unfollow_confirm, it.displayName)

            AlertDialog.Builder(requireAppCompatActivity(this))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { _, _ -> unfollowRelay.accept(it) }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
                    .show()
        }

        // Bind to the presenter.
        disposable = presenter.events.subscribe({
            // ShowFollowError both shows a snackbar and applies the follow state carried by the
            // event to that user's row. Idle only shows the snackbar.
            when (it) {
                is FollowEvent.ShowUsers -> adapter.submitUsers(it.users)
                is FollowEvent.UpdateUser -> adapter.updateFollowState(it.uid, it.followState)
                is FollowEvent.ShowFollowError -> {
                    showFragmentSnackbar(this, container)
                    adapter.updateFollowState(it.uid, it.followState)
                }
                is FollowEvent.Idle -> showFragmentSnackbar(this, container)
            }
        })

        // Called after subscribing to events, so events emitted synchronously during bind still
        // reach the adapter; the relay keeps no history for late subscribers.
        presenter.bind(this)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removed so that later text changes no longer publish queries to the unbound presenter.
        searchText.removeTextChangedListener(queryWatcher)

        // unbind clears rather than disposes the presenter's subscriptions, so a later view can
        // bind again. Disposing ends this view's subscription to events.
        presenter.unbind()
        disposable.dispose()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val query = searchText.text

        // Suggestions are requested only when the field has no text.
        if (query.isEmpty()) {
            suggestionRequestRelay.accept(0)
        }
    }

    //endregion

    //region Source

    override fun getFollowClicks(): Observable<MiniUser> = adapter.followClicks

    override fun getUnfollowRequests(): Observable<MiniUser> = unfollowRelay

    override fun getSuggestionRequests(): Observable<Int> = suggestionRequestRelay

    override fun getQueryChanges(): Observable<String> = queryRelay

    //endregion

    //region UI events

    private fun hideKeyboard() {
        val imm = requireAppCompatActivity(this).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    //endregion

    //region Clear button implementation

    private val queryWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            val query = editable.toString()

            // The clear button is shown only for non-empty text. Every change is still forwarded,
            // so clearing the field publishes an empty query.
            clearQuery.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE

            queryRelay.accept(query)
        }

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
    }

    /**
     * Setting empty text fires the watcher, which hides the clear button and publishes an empty
     * query.
     */
    private fun onClearClicked(view: View) = searchText.setText(SpannableStringBuilder(""))

    private fun onSearchFocusChanged(view: View, focused: Boolean) {
        val query = searchText.text

        // Gaining focus with text present shows the clear button. Losing focus never hides it;
        // only emptying the text does.
        if (!query.isEmpty() && focused) {
            clearQuery.visibility = View.VISIBLE
        }
    }

    //endregion
}
