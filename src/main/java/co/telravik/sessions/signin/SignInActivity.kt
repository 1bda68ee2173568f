package co.telravik.sessions.signin

import android.os.Bundle
import app.welcome.WelcomeFragment
import co.telravik.sessions.R

/**
 * Sign-in and sign-up: WelcomeFragment first, then the screens it replaces itself with in
 * fragment_container.
 */
class SignInActivity : HiltSignInActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sign_in_activity)
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, WelcomeFragment.newInstance())
                .commit()
        }
    }
}
