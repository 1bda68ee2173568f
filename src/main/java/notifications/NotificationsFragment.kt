/*
 * Hosts the notifications screen: it wires up the toolbar, the list and pull-to-refresh, then
 * drives loading through the presenter. Each refresh request, whether the initial one or a swipe,
 * is a Unit pushed into eventsSubject. The presenter turns it into a client call and later a
 * NotificationsEvent, which this fragment renders through the adapter. The presenter must be
 * assigned before onCreateView, and the view's subscriptions are torn down in onDestroyView.
 */
package notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.requireAppCompatActivity
import app.navigation.navigator
import app.util.showFragmentSnackbar
import co.telravik.sessions.BaseFragment
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class NotificationsFragment : BaseFragment(), NotificationsPresenter.View {
    lateinit var presenter: NotificationsPresenter
    private val adapter = NotificationsAdapter()
    override val events: Observable<Unit>
        get() = eventsSubject
    /**
     * A PublishRelay does not replay, so only Units emitted after the presenter subscribes in
     * bindView trigger a load.
     */
    private val eventsSubject = PublishRelay.create<Unit>()
    private lateinit var toolbar: Toolbar

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var disposable: Disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)

        toolbar = view.findViewById(R.id.notifications_toolbar)
        recyclerView = view.findViewById(R.id.notifications_recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.notifications_swipe_refresh_layout)

        toolbar.title = getString(R.string.notifications_title)
        requireAppCompatActivity().setSupportActionBar(toolbar)
        toolbar.setOnClickListener { scrollToTop() }

        // Set before the adapter is attached, so holders created later receive a valid callback.
        adapter.notificationClick = { uid, userName, sessionId -> navigator().openProfile(uid, userName, sessionId) }

        recyclerView.layoutManager = LinearLayoutManager(requireAppCompatActivity())
        recyclerView.adapter = adapter
        val divider = DividerItemDecoration(requireAppCompatActivity(), DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(requireAppCompatActivity(), R.drawable.notifications_divider)!!)
        }
        recyclerView.addItemDecoration(divider)

        swipeRefreshLayout.setOnRefreshListener { eventsSubject.accept(Unit) }

        presenter.bindView(this)
        // Both outcomes end the refresh spinner, whether the load came from the initial request or
        // a swipe.
        disposable = presenter.events.subscribe {
            when (it) {
                is NotificationsEvent.ShowNotifications -> {
                    adapter.submitNotifications(it.notifications)
                    swipeRefreshLayout.isRefreshing = false
                }

                is NotificationsEvent.ShowError -> {
                    showFragmentSnackbar(this, container)
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }

        // The first load is requested only after bindView and the subscription above. Emitted
        // earlier, it would reach no subscriber and be lost.
        eventsSubject.accept(Unit)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both lets the next onCreateView bind again without events reaching the
        // destroyed views.
        disposable.dispose()
        presenter.dispose()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}
