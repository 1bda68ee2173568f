/*
 * Implements AuthSession over the shared FirebaseAuth instance. Each property reads the current
 * user state live on every access.
 */
package app.auth

import com.google.firebase.auth.FirebaseAuth

class FirebaseAuthSession : AuthSession {
    private val auth = FirebaseAuth.getInstance()

    override val uid: String
        get() = auth.uid ?: ""

    override val isSignedIn: Boolean
        get() = auth.currentUser != null

    override fun signOut() {
        auth.signOut()
    }

    override fun reloadUser() {
        // Needs a signed-in user, because the !! throws when currentUser is null.
        auth.currentUser!!.reload()
    }
}
