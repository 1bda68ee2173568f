/*
 * Turns each profile edit into events: every input emits Loading at once, and alongside that, the
 * edit is saved and answered with Saved or Failed. When a picture URI is present, the picture is
 * uploaded first and the returned download URL is stored on the user before the profile save. A
 * missing URI or a missing URL goes straight to the save with the input unchanged.
 */
package editprofile

import app.user.UserClient
import app.user.UserInputAndProfilePicUri
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class ProfilePicTransformer(private val userClient: UserClient,
                            private val profilePicUploader: ProfilePicUploader): ObservableTransformer<UserInputAndProfilePicUri, EditProfileEvent> {

    override fun apply(upstream: Observable<UserInputAndProfilePicUri>): ObservableSource<EditProfileEvent> {

        val showLoading = upstream.map { EditProfileEvent.Loading }

        // flatMap runs the inputs concurrently, so results for separate inputs may arrive in any
        // order.
        val actualUpdates = upstream.flatMap {
                (userInput, profilePicUri) ->

            if (profilePicUri != null) {
                profilePicUploader
                        .uploadProfilePic(profilePicUri)
                        .toObservable()
                        .flatMap { (downloadUrl) ->
                            if (downloadUrl != null) {
                                userClient
                                    .updateProfilePicUrl(downloadUrl)
                                    .toObservable()
                                    .map { userInput }
                            } else {
                                Observable.just(userInput)
                            }
                        }

            } else {
                Observable.just(userInput)
            }
        }.flatMap { updatedUserInput ->
            userClient
                .saveUserProfile(updatedUserInput)
                .toObservable()

        }
        .map { result ->
            when (result) {
                is UserClient.Result.Success -> EditProfileEvent.Saved
                UserClient.Result.Failure -> EditProfileEvent.Failed
            }
        }

        // Because of the merge, Loading for an input arrives right away, while its Saved or Failed
        // comes only after the asynchronous work ends.
        return Observable.merge(showLoading, actualUpdates)
    }
}
