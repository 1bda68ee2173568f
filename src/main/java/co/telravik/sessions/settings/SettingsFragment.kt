/*
 * Builds the settings list screen and turns row taps into navigation, dialogs or reactive click
 * streams. Edit profile and link rows replace the container fragment and go on the back stack.
 * Sign-out taps and confirmed delete taps go into two relays, which the presenter reads through
 * the SettingsSource methods once bind is called. The presenter's events come back through a
 * subscription made in onCreateView and ended in onDestroyView, so each new view binds afresh.
 * Sign-out clears the stored preferences and opens the launch screen.
 */
package co.telravik.sessions.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.navigationActions
import app.user.UserCache
import app.util.appPreferences
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import co.telravik.sessions.R
import co.telravik.sessions.settings.SettingsEvent.RestartEvent
import co.telravik.sessions.settings.SettingsEvent.SignOutEvent
import co.telravik.sessions.settings.SettingsItem.DeleteAccountItem
import co.telravik.sessions.settings.SettingsItem.EditProfileItem
import co.telravik.sessions.settings.SettingsItem.LinkItem
import co.telravik.sessions.settings.SettingsItem.LinkItem.LegalNoticesItem
import co.telravik.sessions.settings.SettingsItem.LinkItem.PrivacyPolicyItem
import co.telravik.sessions.settings.SettingsItem.LinkItem.TermsItem
import co.telravik.sessions.settings.SettingsItem.SignOutItem
import com.jakewharton.rxrelay2.PublishRelay
import editprofile.EditProfileFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class SettingsFragment: HiltSettingsFragment(), SettingsPresenter.SettingsSource {
  @Inject
  lateinit var presenter: SettingsPresenter

  @Inject
  lateinit var userCache: UserCache

  private lateinit var toolbar: Toolbar
  private lateinit var recyclerView: RecyclerView

  private val adapter = SettingsAdapter()

  private val signOutSubject: PublishRelay<Unit> = PublishRelay.create()
  private val deleteAccountSubject: PublishRelay<Unit> = PublishRelay.create()
  private lateinit var disposable: Disposable

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    // This list sets the display order, and the adapter needs it before the RecyclerView is
    // attached below.
    adapter.setItems(listOf(
        EditProfileItem,
        PrivacyPolicyItem,
        TermsItem,
        LegalNoticesItem,
        SignOutItem,
        DeleteAccountItem
    ))

    // Must be set before the adapter creates any rows, because each holder keeps the callback it
    // gets at creation.
    adapter.itemClicked = {
      when (it) {
        is EditProfileItem -> {
          // Without a cached user the edit screen does not open, and a dialog with an OK button
          // that does nothing explains why.
          if (userCache.getCachedUser() != null) {
            // addToBackStack lets Back return to this list instead of leaving the activity.
            requireAppCompatActivity(this).supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, EditProfileFragment.newInstance())
                .addToBackStack(null)
                .commit()
          }
          else {
            AlertDialog.Builder(requireAppCompatActivity(this))
                .setMessage(getString(R.string.no_cached_user_message))
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
          }
        }
        is LinkItem -> {
          // The tapped item's title and url become the web fragment's arguments, and the title
          // also becomes its toolbar title.
          requireAppCompatActivity(this).supportFragmentManager
              .beginTransaction()
              .replace(R.id.container, SettingsWebFragment.newInstance(it.title, it.url))
              .addToBackStack(null)
              .commit()
        }
        is SignOutItem -> {
          // Sign-out has no confirmation, so the tap goes straight to the presenter's transformer.
          signOutSubject.accept(Unit)
        }
        is DeleteAccountItem -> {
          // A delete only reaches the presenter when OK is pressed. Cancel or dismissing the
          // dialog sends nothing.
          AlertDialog.Builder(requireAppCompatActivity(this))
              .setMessage(getString(SettingsStringIds.deleteAccountMessage))
              .setPositiveButton(android.R.string.ok) { _, _ ->
                deleteAccountSubject.accept(Unit)
              }
              .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
              }
              .show()
        }
      }
    }

    val view = inflater.inflate(SettingsLayoutIds.settingsFragment, container, false)

    toolbar = view.findViewById(R.id.settings_toolbar)
    recyclerView = view.findViewById(R.id.settings_recycler_view)

    toolbar.title = getString(SettingsStringIds.settingsTitle)
    requireAppCompatActivity(this).setSupportActionBar(toolbar)
    // Needed so that onOptionsItemSelected receives the home button, which is shown as a close
    // icon below.
    setHasOptionsMenu(true)
    requireAppCompatActivity(this).supportActionBar?.setDisplayHomeAsUpEnabled(true)
    requireAppCompatActivity(this).supportActionBar?.setHomeAsUpIndicator(SettingsMipmapIds.icCloseBlack24dp)

    recyclerView.layoutManager = LinearLayoutManager(requireAppCompatActivity(this))
    recyclerView.adapter = adapter
    DividerItemDecoration(
        requireAppCompatActivity(this),
        VERTICAL
    ).apply {
      setDrawable(ContextCompat.getDrawable(
          requireAppCompatActivity(this@SettingsFragment),
          SettingsDrawableIds.divider
      )!!)
    }.also { recyclerView.addItemDecoration(it) }

    // Binding connects both click relays to the presenter. Events sent before the subscription
    // below exists would be lost, because a PublishRelay does not replay.
    presenter.bind(this)

    disposable = presenter.events.subscribe {
      when (it) {
        // Every stored preference is wiped before the launch screen opens, so nothing saved in
        // appPreferences carries over.
        SignOutEvent -> {
          // clear all preferences
          requireAppCompatActivity().appPreferences
              .edit()
              .clear()
              .apply()

          navigationActions()
              .openLaunch(requireAppCompatActivity())
        }
        RestartEvent -> {
          showFragmentSnackbar(this, container)
        }
      }
    }

    return view
  }

  /**
   * Both calls are needed. clear drops the presenter's click subscriptions and dispose ends this
   * fragment's event subscription, so a recreated view does not bind twice and no events reach a
   * destroyed view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    presenter.clear()
    disposable.dispose()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The home button, shown as a close icon, finishes the whole activity instead of popping a
      // single fragment.
      android.R.id.home -> {
        requireAppCompatActivity(this).finish()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Each call returns the same relay, so every bind subscribes to the one stream of sign-out taps.
   */
  override fun signOutClicks(): Observable<Unit> = signOutSubject

  override fun deleteAccountClicks(): Observable<Unit> = deleteAccountSubject
}
