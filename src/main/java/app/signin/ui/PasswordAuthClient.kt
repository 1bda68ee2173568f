package app.signin.ui

import com.google.firebase.auth.FirebaseAuth
import o9.g_2

class PasswordAuthClient {
    sealed class AuthResult {
        object Success : AuthResult()
        data class Error(val message: String) : AuthResult()
    }

    /**
     * Empty input emits an Error without calling FirebaseAuth. Length is checked untrimmed, so a
     * whitespace-only password reaches Firebase. Callers trim the email.
     */
    fun signUp(email: String, password: String): g_2<AuthResult> {
        val auth = FirebaseAuth.getInstance()
        return g_2.c { emitter ->
            when {
                email.length == 0 || password.length == 0 -> emitter.a(AuthResult.Error("Email and password can't be empty"))
                else -> auth.d(email, password)
                        .d { task ->
                            when (task.q()) {
                                true -> emitter.a(AuthResult.Success)
                                // Failures report the task's exception text, so the user sees
                                // Firebase's own wording.
                                false -> emitter.a(AuthResult.Error(task.l().getErrorMessage()))
                            }
                        }
            }
        }
    }

    /**
     * An empty email never reaches FirebaseAuth. The emitted Error carries this fixed English
     * text.
     */
    fun resetPassword(email: String): g_2<AuthResult> {
        val auth = FirebaseAuth.getInstance()
        return g_2.c { emitter ->
            when (email.length) {
                0 -> emitter.a(AuthResult.Error("Email can't be empty"))
                else -> auth.h(email)
                        .d { task ->
                            when (task.q()) {
                                true -> emitter.a(AuthResult.Success)
                                false -> emitter.a(AuthResult.Error(task.l().getErrorMessage()))
                            }
                        }
            }
        }
    }

    fun signIn(email: String, password: String): g_2<AuthResult> {
        val auth = FirebaseAuth.getInstance()
        return g_2.c { emitter ->
            when {
                email.length == 0 || password.length == 0 -> emitter.a(AuthResult.Error("Email and password can't be empty"))
                else -> auth.l(email, password)
                        .d { signInTask ->
                            when (signInTask.q()) {
                                true -> emitter.a(AuthResult.Success)
                                false -> emitter.a(AuthResult.Error(signInTask.l().getErrorMessage()))
                            }
                        }
            }
        }
    }

    /**
     * Used when the exception or its localizedMessage is null, so an Error always carries non-null
     * text.
     */
    private fun Exception?.getErrorMessage() = this?.localizedMessage ?: "There was an error"
}
