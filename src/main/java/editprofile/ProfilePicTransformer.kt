package editprofile

import app.user.UserClient
import app.user.UserInputAndProfilePicUri
import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2

/**
 * Given user input plus an optional picture URI, uploads the picture if present, updates the
 * stored URL, then saves the profile.
 */
class ProfilePicTransformer(private val userClient: UserClient,
                            private val addProfilePicClient: ProfilePicUploader): d_2<UserInputAndProfilePicUri, EditProfileEvent> {

    override fun apply(upstream: b_2<UserInputAndProfilePicUri>): c_2<EditProfileEvent> {

        val showLoading = upstream.map { EditProfileEvent.Loading }

        val actualUpdates = upstream.flatMap {
                (userInput, profilePicUri) ->

            if (profilePicUri != null) {
                addProfilePicClient
                        .uploadProfilePic(profilePicUri)
                        .toObservable()
                        .flatMap { (downloadUrl) ->
                            if (downloadUrl != null) {
                                userClient
                                    .updateProfilePicUrl(downloadUrl)
                                    .toObservable()
                                    .map { userInput }
                            } else {
                                b_2.just(userInput)
                            }
                        }

            } else {
                b_2.just(userInput)
            }
        }.flatMap { updatedUserInput ->
            userClient
                .saveUserProfile(updatedUserInput)
                .toObservable()

        }
        .map { result ->
            when (result) {
                is UserClient.Result.Success -> EditProfileEvent.Saved
                // Failure is matched as a single value rather than a type check.
                UserClient.Result.Failure -> EditProfileEvent.Failed
            }
        }

        // The loading event and the save result both come from the same upstream.
        return b_2.merge(showLoading, actualUpdates)
    }
}
