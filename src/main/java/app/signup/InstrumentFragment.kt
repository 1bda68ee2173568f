/*
 * Collects the user's instrument during email sign-up and creates the account with it. Each click
 * on the next button is logged and the input is read as trimmed text. Blank input is rejected with
 * a dialog; otherwise the text goes to userClient.createUser together with the profile name stored
 * in preferences. The loading state is shown while that request runs and is cleared when its
 * result arrives. Success logs the finish and opens home, and failure shows a snackbar. The click
 * subscription lives from onCreateView until onDestroyView.
 */
package app.signup

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import co.telravik.sessions.BaseFragment
import co.telravik.sessions.signin.LayoutIds
import co.telravik.sessions.signin.StyleIds
import co.telravik.sessions.signin.StringIds
import co.telravik.sessions.signin.ViewIds
import com.google.firebase.analytics.FirebaseAnalytics
import view.clicks.clicks
import io.reactivex.disposables.Disposable
import app.navigation.navigationActions
import app.user.UserClient
import app.user.UserInput
import app.util.appPreferences
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar

class InstrumentFragment : BaseFragment() {

    /**
     * Created in onCreateView and disposed in onDestroyView; it is null before the first view
     * exists.
     */
    private var disposable: Disposable? = null
    private lateinit var nextButton: Button
    private lateinit var loadingIndicator: ProgressBar

    companion object {
        fun create(): InstrumentFragment {
            return InstrumentFragment()
        }
    }

    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(requireAppCompatActivity(), StyleIds.dialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ::onErrorDismiss)
                .show()
    }

    private fun onErrorDismiss(dialog: DialogInterface, which: Int) {
        // Nothing to do; the dialog closes itself.
    }

    private fun setLoadingState(loading: Boolean) {
        // The button label is hidden while the progress indicator is shown over it.
        if (loading) {
            // The transparent label keeps the button's size and text in place, so the indicator
            // sits over an unchanged button.
            nextButton.setTextColor(Color.TRANSPARENT)
            loadingIndicator.visibility = View.VISIBLE
        } else {
            nextButton.setTextColor(Color.WHITE)
            loadingIndicator.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(LayoutIds.instrument, container, false)
        val instrumentInput = rootView.findViewById<EditText>(ViewIds.instrumentInput)
        nextButton = rootView.findViewById(ViewIds.nextButton)
        loadingIndicator = rootView.findViewById(ViewIds.loadingIndicator)

        // The stages run in order for each click. A click that is filtered out never reaches
        // setLoadingState, so no loading state is left behind.
        disposable = nextButton.clicks()
                .doOnNext {
                    FirebaseAnalytics.getInstance(requireAppCompatActivity()).logEvent("email_sign_up_instrument_next_clicked", null)
                }
                .map { instrumentInput.text.toString().trim() }
                .filter {
                    // Whitespace-only input counts as empty here because the map step trimmed it
                    // first.
                    if (it.isEmpty()) {
                        val errorMessage = getString(StringIds.instrumentEmptyError)
                        showErrorDialog(errorMessage)
                        false
                    } else {
                        true
                    }
                }
                .flatMapSingle {
                    setLoadingState(true)
                    val preferences = requireAppCompatActivity().appPreferences
                    // Reads the name saved under this key by an earlier sign-up step, with the
                    // empty default used when the key is absent.
                    val displayName = preferences.getString("sign_up_profile_name", "")!!
                    userClient.createUser(UserInput(displayName, instrument = it))
                }
                .subscribe {
                    setLoadingState(false)
                    // Results other than Success and Failure only clear the loading state.
                    if (it is UserClient.Result.Success) {
                        FirebaseAnalytics.getInstance(requireAppCompatActivity()).logEvent("email_sign_up_finished", null)
                        navigationActions().openHome(requireAppCompatActivity(), false)
                    } else if (it == UserClient.Result.Failure) {
                        // The snackbar is attached to the container that was passed to
                        // onCreateView.
                        showFragmentSnackbar(container)
                    }
                }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A createUser result that arrives after the screen is gone is dropped.
        disposable?.dispose()
    }

    /**
     * Must be assigned before the first non-blank click, because the lateinit access in
     * flatMapSingle throws if it is still unset.
     */
    lateinit var userClient: UserClient
}
