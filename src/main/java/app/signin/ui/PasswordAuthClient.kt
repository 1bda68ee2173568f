/*
 * Wraps Firebase email/password account creation, sign-in and reset-email sending as RxJava
 * Singles whose only signal is onSuccess carrying an AuthResult, so failures arrive as values and
 * not as Rx errors. Each method first checks its input for emptiness and emits an Error at once,
 * with no call to Firebase. Otherwise it starts the Firebase task and, when the task completes,
 * emits Success or an Error holding the exception's message. The Firebase instance is fetched on
 * each call, and the class keeps no state between calls.
 */
package app.signin.ui

import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Single

class PasswordAuthClient {
    /**
     * Every method reports through these two cases, so subscribers handle failures in their normal
     * success handler.
     */
    sealed class AuthResult {
        object Success : AuthResult()
        data class Error(val message: String) : AuthResult()
    }

    fun signUp(email: String, password: String): Single<AuthResult> {
        val auth = FirebaseAuth.getInstance()
        // The Firebase request starts only on subscription, and each subscription starts a new
        // one.
        return Single.create { emitter ->
            when {
                // Emptiness is checked on the raw strings, so an email or password of spaces only
                // passes this check and goes to Firebase.
                email.length == 0 || password.length == 0 -> emitter.onSuccess(AuthResult.Error("Email and password can't be empty"))
                else -> auth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener { task ->
                            when (task.isSuccessful) {
                                true -> emitter.onSuccess(AuthResult.Success)
                                false -> emitter.onSuccess(AuthResult.Error(task.exception.getErrorMessage()))
                            }
                        }
            }
        }
    }

    fun resetPassword(email: String): Single<AuthResult> {
        val auth = FirebaseAuth.getInstance()
        return Single.create { emitter ->
            when (email.length) {
                // Only length zero is rejected here: "" gets the error with no network call, while
                // " " is sent on to Firebase.
                0 -> emitter.onSuccess(AuthResult.Error("Email can't be empty"))
                else -> auth.sendPasswordResetEmail(email)
                        .addOnCompleteListener { task ->
                            when (task.isSuccessful) {
                                true -> emitter.onSuccess(AuthResult.Success)
                                false -> emitter.onSuccess(AuthResult.Error(task.exception.getErrorMessage()))
                            }
                        }
            }
        }
    }

    fun signIn(email: String, password: String): Single<AuthResult> {
        val auth = FirebaseAuth.getInstance()
        return Single.create { emitter ->
            when {
                email.length == 0 || password.length == 0 -> emitter.onSuccess(AuthResult.Error("Email and password can't be empty"))
                else -> auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener { signInTask ->
                            when (signInTask.isSuccessful) {
                                true -> emitter.onSuccess(AuthResult.Success)
                                false -> emitter.onSuccess(AuthResult.Error(signInTask.exception.getErrorMessage()))
                            }
                        }
            }
        }
    }

    /**
     * Falls back to a generic text when the task has no exception or its localized message is
     * null, so Error.message is never null.
     */
    private fun Exception?.getErrorMessage() = this?.localizedMessage ?: "There was an error"
}
