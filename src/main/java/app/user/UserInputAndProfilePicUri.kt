/*
 * Pairs profile input with an optional profile picture Uri.
 */
package app.user

import android.net.Uri

data class UserInputAndProfilePicUri(
    val userInput: UserInput,
    val profilePicUri: Uri?
)
