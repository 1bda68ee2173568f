/*
 * Splash screen that routes the user onward. It logs any dynamic link found in the launch intent,
 * then, after a half-second delay or at once when skipSplash is set, opens sign-in for signed-out
 * users or home for signed-in ones. Home is asked to open the notifications tab when the intent
 * carries a non-empty message id, and suggested users start loading afterwards.
 */
package co.telravik.sessions

import android.os.Bundle
import android.os.Handler
import app.auth.AuthSession
import app.navigation.navigator
import app.suggest.SuggestedUsersRepository
import app.user.UserClient
import app.util.logSessionEvent
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import javax.inject.Inject

class LaunchActivity : BaseLaunchActivity() {

    @Inject lateinit var authClient: AuthSession
    @Inject lateinit var userClient: UserClient
    @Inject lateinit var suggestedUsersRepository: SuggestedUsersRepository


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.launch_activity)

        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnCompleteListener {
                logSessionEvent("Handled dynamic link: ${it.result?.link}")
            }

        val skipSplash = intent.extras?.getBoolean("skipSplash") ?: false
        if (skipSplash) {
            routeFromSplash()
        } else {
            Handler().postDelayed({
                routeFromSplash()
            }, 500)
        }
    }

    private fun routeFromSplash() {
        if (!authClient.isSignedIn) {
            navigator.openSignIn(this)
        } else {
            navigator.openHome(this, goToNotificationsTab = hasMessageId())
            loadSuggestedUsers()
        }
    }

    /**
     * False when the extras, the key or its value is missing, or when the value is empty.
     */
    private fun hasMessageId() = intent.extras?.getString("google.message_id")?.isNotEmpty() ?: false

    private fun loadSuggestedUsers() {
        // Suggested users are fetched only after the current user is fetched, and subscribe with
        // no callbacks leaves the results unused here.
        userClient.getCurrentUser().flatMap { suggestedUsersRepository.getSuggestedUsers() }.subscribe()
    }
}
