/*
 * Shows the welcome screen with a sign-in link and a sign-up button. Both replace this fragment in
 * the activity's fragment container with PasswordSignInFragment and add the change to the back
 * stack, so pressing back returns here. The flag given to newInstance is stored in the arguments
 * and read back in onCreateView. onViewCreated then uses it to show a load-error dialog; the
 * lifecycle runs onCreateView first, so the flag is set before it is checked.
 */
package app.welcome

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.signin.ui.PasswordSignInFragment
import app.util.requireAppCompatActivity
import co.telravik.sessions.signin.LayoutIds
import co.telravik.sessions.signin.AnimIds
import co.telravik.sessions.signin.StyleIds
import co.telravik.sessions.signin.StringIds
import co.telravik.sessions.signin.ViewIds
import com.google.firebase.analytics.FirebaseAnalytics

class WelcomeFragment : Fragment() {

    /**
     * Copied from the arguments in onCreateView and read in onViewCreated.
     */
    private var showErrorOnLoad: Boolean = false

    companion object {
        fun newInstance(showErrorOnLoad: Boolean = false): WelcomeFragment {
            val welcomeFragment = WelcomeFragment()
            val bundle = Bundle()
            // Kept in the arguments Bundle, which the framework restores when it recreates the
            // fragment, unlike a constructor parameter.
            bundle.putBoolean("showErrorOnLoad", showErrorOnLoad)
            welcomeFragment.arguments = bundle
            return welcomeFragment
        }
    }

    private fun showErrorDialog(messageId: Int) {
        AlertDialog.Builder(requireAppCompatActivity(), StyleIds.dialogTheme)
                .setMessage(getString(messageId))
                .setPositiveButton(android.R.string.ok, ::onErrorDismiss)
                .show()
    }

    private fun onErrorDismiss(dialog: DialogInterface, which: Int) {
        // Nothing to do; the dialog closes itself.
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(LayoutIds.welcome, container, false)

        // requireArguments throws if no arguments are set; instances built by newInstance always
        // have them.
        showErrorOnLoad = requireArguments().getBoolean("showErrorOnLoad")

        val signInText = rootView.findViewById<TextView>(ViewIds.signInText)

        val alreadyHaveAccount = getString(StringIds.alreadyHaveAccount)
        val signIn = getString(StringIds.signIn)

        // A single space joins the two parts, so the sign-in text starts at index
        // alreadyHaveAccount.length + 1.
        val text = "$alreadyHaveAccount $signIn"

        val textAppearanceSpan = TextAppearanceSpan(
                requireAppCompatActivity(), StyleIds.textAppearance)

        val signInSpannableString = SpannableString(text)
        // Styles only the first part. For example, a 24-character alreadyHaveAccount gets the span
        // over 0 until 24, the space sits at 24, and signIn begins at 25 with the view's default
        // look.
        signInSpannableString.setSpan(textAppearanceSpan, 0, alreadyHaveAccount.length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE)
        signInText.text = signInSpannableString
        signInText.movementMethod = LinkMovementMethod.getInstance()
        // The listener is on the whole TextView, so a tap on either part opens sign-in.
        signInText.setOnClickListener {
            requireAppCompatActivity().supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(AnimIds.enter, AnimIds.exit, AnimIds.popEnter, AnimIds.popExit)
                    .replace(ViewIds.fragmentContainer, PasswordSignInFragment.newInstance(false))
                    .addToBackStack(null)
                    .commit()
        }

        val signUpButton = rootView.findViewById<View>(ViewIds.signUpButton)
        // This is the same transaction as the sign-in link, but it logs the click and passes true
        // instead of false.
        signUpButton.setOnClickListener {
            FirebaseAnalytics.getInstance(requireAppCompatActivity()).logEvent("sign_up_clicked", null)
            requireAppCompatActivity().supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(AnimIds.enter, AnimIds.exit, AnimIds.popEnter, AnimIds.popExit)
                    .replace(ViewIds.fragmentContainer, PasswordSignInFragment.newInstance(true))
                    .addToBackStack(null)
                    .commit()
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The flag is still in the arguments when the view is rebuilt, for example after returning
        // from the back stack, so the dialog shows again each time.
        if (showErrorOnLoad) {
            showErrorDialog(StringIds.loadErrorMessage)
        }
    }
}
