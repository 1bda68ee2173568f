package app.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.util.appPreferences
import app.util.requireAppCompatActivity
import co.telravik.sessions.R

/**
 * Asks for the profile name during sign-up and keeps it for InstrumentFragment, which creates the
 * user with it.
 */
class PostSignUpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.post_sign_up_fragment, container, false)
        val nameInput = rootView.findViewById<EditText>(R.id.post_sign_up_name)

        rootView.findViewById<View>(R.id.post_sign_up_next_button).setOnClickListener {
            val name = nameInput.text.toString().trim()
            // An empty name stops here after the dialog, as an empty instrument does in
            // InstrumentFragment.
            if (name.isEmpty()) {
                AlertDialog.Builder(requireAppCompatActivity(), R.style.AlertDialogTheme)
                        .setMessage(R.string.name_required)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                return@setOnClickListener
            }
            // InstrumentFragment reads the name back under this key.
            requireAppCompatActivity().appPreferences.edit()
                    .putString("sign_up_profile_name", name)
                    .apply()
            requireAppCompatActivity().supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.fragment_container, InstrumentFragment.create())
                    .addToBackStack(null)
                    .commit()
        }
        return rootView
    }
}
