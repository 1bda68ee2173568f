package editprofile

import app.user.UserClient
import app.user.UserInputAndProfilePicUri
import o9.b_2
import o9.c_2
import o9.d_2

/**
 * Given user input plus an optional picture URI, uploads the picture if present, updates the
 * stored URL, then saves the profile.
 */
class ProfilePicTransformer(private val userClient: UserClient,
                            private val addProfilePicClient: ProfilePicUploader): d_2<UserInputAndProfilePicUri, EditProfileEvent> {

    override fun a(upstream: b_2<UserInputAndProfilePicUri>): c_2<EditProfileEvent> {

        val showLoading = upstream.r { EditProfileEvent.Loading }

        val actualUpdates = upstream.j {
                (userInput, profilePicUri) ->

            if (profilePicUri != null) {
                addProfilePicClient
                        .uploadProfilePic(profilePicUri)
                        .m()
                        .j { (downloadUrl) ->
                            if (downloadUrl != null) {
                                userClient
                                    .updateProfilePicUrl(downloadUrl)
                                    .m()
                                    .r { userInput }
                            } else {
                                b_2.q(userInput)
                            }
                        }

            } else {
                b_2.q(userInput)
            }
        }.j { updatedUserInput ->
            userClient
                .saveUserProfile(updatedUserInput)
                .m()

        }
        .r { result ->
            when (result) {
                is UserClient.Result.Success -> EditProfileEvent.Saved
                // Failure is matched as a single value rather than a type check.
                UserClient.Result.Failure -> EditProfileEvent.Failed
            }
        }

        // The loading event and the save result both come from the same upstream.
        return b_2.s(showLoading, actualUpdates)
    }
}
