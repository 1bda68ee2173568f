/*
 * Shows one email/password screen that serves both sign-up and sign-in, chosen by the isSignUp
 * argument that newInstance puts in the bundle. onCreateView reads that flag, sets the title and
 * the forgot-password link, and wires the next button into an Rx chain that calls
 * PasswordAuthClient and routes the result. Sign-up goes on to PostSignUpFragment; sign-in first
 * loads the current user through UserClient and then opens home; an Error opens a dialog.
 * passwordAuthClient and userClient must be assigned before the first click or reset confirmation.
 * Every subscription goes into one CompositeDisposable, which onDestroyView clears.
 */
package app.signin.ui

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.navigation.navigationActions
import app.signin.ui.PasswordAuthClient.AuthResult
import app.signup.PostSignUpFragment
import app.user.UserClient
import app.util.logSessionEvent
import app.util.requireAppCompatActivity
import co.telravik.sessions.R
import com.google.firebase.analytics.FirebaseAnalytics
import view.clicks.clicks

class PasswordSignInFragment : BaseSignInFragment() {
    lateinit var passwordAuthClient: PasswordAuthClient
    lateinit var userClient: UserClient
    /**
     * Set from the arguments in onCreateView and read later by the click handler to pick the
     * branch.
     */
    private var isSignUp: Boolean = false
    private lateinit var loadingIndicator: ProgressBar
    /**
     * Holds the click chain and any reset requests; clearing it in onDestroyView stops their
     * results from reaching views that no longer exist.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    private lateinit var nextButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
                R.layout.password_sign_in,
                container,
                false
        )

        // requireArguments throws if the fragment has no bundle, as when it is built with the
        // constructor instead of newInstance; a bundle without the key gives false, meaning
        // sign-in.
        isSignUp = requireArguments().getBoolean("isSignUp")
        val title: TextView = view.findViewById(R.id.password_title)
        if (isSignUp) {
            title.setText(getString(R.string.sign_up_title))
        } else {
            title.setText(getString(R.string.sign_in_title))
        }

        val emailEditText = view.findViewById<EditText>(R.id.password_email)
        val passwordEditText = view.findViewById<EditText>(R.id.password_password)

        nextButton = view.findViewById(R.id.password_next_button)
        loadingIndicator = view.findViewById(R.id.password_loading_indicator)
        // Each click logs an analytics event and then starts a request; flatMapSingle runs
        // overlapping clicks in parallel and handles their results in the order they finish.
        nextButton.clicks()
            .doOnNext { FirebaseAnalytics.getInstance(requireAppCompatActivity())
                .logEvent("email_sign_up_password_next_clicked", null) }
            .flatMapSingle {
                // Runs at click time, before the request is subscribed, so the spinner shows for
                // the whole request.
                updateLoadingViews(true)
                // Only the email is trimmed; the password is sent exactly as typed.
                val email = emailEditText.text.toString().trim()
                val password = passwordEditText.text.toString()
                when (isSignUp) {
                    true -> passwordAuthClient.signUp(email, password)
                    // After a successful sign-in, load the current user before reporting the result
                    false -> passwordAuthClient.signIn(email, password)
                        .flatMap<AuthResult> { signInResult -> when (signInResult) {
                            // The loaded user itself is dropped; map passes the original Success
                            // on once the load finishes.
                            AuthResult.Success -> userClient.getCurrentUser()
                                .map { signInResult }
                            else -> io.reactivex.Single.just(signInResult)
                        } }
                }
            }
            .subscribe {
                // Reset before branching on the result, so both success paths and the error dialog
                // leave the button label visible again.
                updateLoadingViews(false)
                when (it) {
                    is PasswordAuthClient.AuthResult.Success -> when (isSignUp) {
                        // Sign-up replaces the container with PostSignUpFragment and adds it to
                        // the back stack, so Back returns here; the four animations are enter,
                        // exit, pop-enter and pop-exit.
                        true -> requireAppCompatActivity()
                            .supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                            .replace(
                                R.id.fragment_container,
                                PostSignUpFragment()
                            )
                            .addToBackStack(null)
                            .commit()
                        // Sign-in goes straight to the home screen through the navigation actions.
                        false -> navigationActions()
                            .openHome(requireAppCompatActivity(), false)
                    }

                    is PasswordAuthClient.AuthResult.Error -> showErrorDialog(it.message)
                }
            }
            .let(disposables::add)


        val forgotPasswordButton: TextView = view.findViewById(R.id.forgot_password_button)
        // Hidden in sign-up mode; GONE also frees its space in the layout.
        forgotPasswordButton.visibility = if (isSignUp) View.GONE else View.VISIBLE
        forgotPasswordButton.setOnClickListener { onForgotPasswordClick(emailEditText, it) }
        return view
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The label is hidden by making its text transparent, not by clearing it, so the button keeps
     * its size while the spinner sits on top.
     */
    private fun updateLoadingViews(isLoading: Boolean) {
        when (isLoading) {
            true -> {
                // Hide the button label while the indicator is shown
                nextButton.setTextColor(Color.TRANSPARENT)
                loadingIndicator.visibility = View.VISIBLE
            }
            false -> {
                // Show the button label again in white.
                nextButton.setTextColor(Color.WHITE)
                loadingIndicator.visibility = View.GONE
            }
        }
    }

    /**
     * Shows both failure messages and the reset-sent notice; tapping OK closes the dialog.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(requireAppCompatActivity(), R.style.AlertDialogTheme)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, which -> dismissErrorDialog(dialog, which) }
            .show()
    }

    private fun dismissErrorDialog(dialog: DialogInterface, which: Int) {

    }

    private fun onForgotPasswordClick(emailEditText: EditText, view: View) {
        // The dialog has no input of its own; confirming reads whatever is in the screen's email
        // field at that moment.
        AlertDialog.Builder(requireAppCompatActivity(), R.style.AlertDialogTheme)
            .setTitle(R.string.reset_password_title)
            .setPositiveButton(android.R.string.ok) { dialog, which -> onResetConfirmed(emailEditText, dialog, which) }
            .setNegativeButton(android.R.string.cancel) { dialog, which -> dismissResetDialog(dialog, which) }
            .show()
    }

    private fun onResetConfirmed(emailEditText: EditText, dialog: DialogInterface, which: Int) {
        // Trimmed, so an email of only spaces counts as empty and gets the local error before any
        // request is made.
        val email = emailEditText.text.toString().trim()
        if (email.length == 0) {
            showErrorDialog(getString(R.string.reset_password_empty_email_error))
        } else {
            logSessionEvent("reset password clicked")
            FirebaseAnalytics.getInstance(requireAppCompatActivity())
                .logEvent("email_sign_up_reset_password_clicked", null)
            // Tracked in disposables, so if the view is destroyed before the request finishes, its
            // result is dropped.
            disposables.add(passwordAuthClient.resetPassword(email)
                    .subscribe { result ->
                        when (result) {
                            // Success reuses the same dialog to tell the user the reset email was
                            // sent.
                            AuthResult.Success -> showErrorDialog(getString(R.string.reset_password_email_sent))
                            is AuthResult.Error -> showErrorDialog(result.message)
                        }
                    }
            )
        }
    }

    private fun dismissResetDialog(dialog: DialogInterface, which: Int) {
        
    }

    companion object {
        /**
         * Puts the isSignUp flag in the bundle, which onCreateView requires.
         */
        fun newInstance(isSignUp: Boolean): PasswordSignInFragment {
            val fragment = PasswordSignInFragment()
            val args = Bundle()
            args.putBoolean("isSignUp", isSignUp)
            fragment.arguments = args
            return fragment
        }
    }
}
