/*
 * Exposes the current user's id and sign-in state, plus sign-out and reload.
 */
package app.auth

interface AuthSession {
    val uid: String
    val isSignedIn: Boolean

    fun signOut()
    fun reloadUser()
}
