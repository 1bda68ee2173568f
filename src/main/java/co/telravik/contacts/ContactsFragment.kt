/*
 * Lists the device's contacts with a check per row, fed by ContactsPresenter. The fragment passes
 * itself to presenter.bind as the RefreshSource. A granted READ_CONTACTS request pushes a
 * ContactsRefresh carrying the content resolver into refreshEvents, and each ContactsLoaded from
 * presenter.events fills the adapter. Binding and subscribing happen in onCreateView and are
 * undone in onDestroyView.
 */
package co.telravik.contacts

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.telravik.sessions.R
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Shows the import prompt. Once READ_CONTACTS is granted it lists the device's contacts, and a tap
 * on a row toggles its check.
 */
class ContactsFragment : ContactsHiltFragment(), ContactsPresenter.RefreshSource {

    /**
     * Must be set before onCreateView, because reading it earlier throws.
     */
    lateinit var presenter: ContactsPresenter

    private val adapter = ContactsAdapter()
    /**
     * Being a relay, it drops a refresh sent while nothing is subscribed rather than keeping it.
     */
    private val refreshes = PublishRelay.create<ContactsRefresh>()
    private lateinit var disposable: Disposable

    /**
     * The request is registered as the fragment is constructed. A denial sends no refresh, so the
     * import prompt stays.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) refreshes.accept(ContactsRefresh(requireContext().contentResolver))
    }

    override val refreshEvents: Observable<ContactsRefresh>
        get() = refreshes

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.contacts_fragment, container, false)
        (requireActivity() as AppCompatActivity).setSupportActionBar(view.findViewById<Toolbar>(R.id.contacts_toolbar))
        val recyclerView = view.findViewById<RecyclerView>(R.id.contacts_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        adapter.importContactsClick = { permissionRequest.launch(Manifest.permission.READ_CONTACTS) }
        adapter.contactClick = adapter::toggleSelection
        adapter.showImportPrompt()

        presenter.bind(this)
        disposable = presenter.events.subscribe { event ->
            when (event) {
                // Without contacts the prompt stays in the list.
                is ContactsEvent.ContactsLoaded -> if (event.contacts.isNotEmpty()) adapter.setContacts(event.contacts)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
        presenter.dispose()
    }

    /**
     * Reads the selection from the adapter, which the fragment keeps beyond the life of its views.
     */
    fun getSelectedContacts(): List<ContactsListItem.ContactItem> = adapter.getSelectedContacts()
}
