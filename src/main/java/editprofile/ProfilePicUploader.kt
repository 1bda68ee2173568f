/*
 * Uploads a local image to Firebase Storage and exposes the outcome as a Single carrying the
 * file's download URL. Two asynchronous Firebase tasks run in a chain, upload and then
 * download-URL lookup, and each completion listener passes the same emitter on. If either task
 * fails, the Single still succeeds, but with a null URL.
 */
package editprofile

import android.net.Uri
import app.user.UserCache
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Single
import io.reactivex.SingleEmitter

class ProfilePicUploader(private val userCache: UserCache) {

    data class Result(val downloadUrl: String?)

    fun uploadProfilePic(tempFileUri: Uri): Single<Result> {

        return Single.create<Result> {
            emitter ->

            uploadPicture(this, tempFileUri, emitter)
        }
    }

    private fun uploadPicture(uploader: ProfilePicUploader, tempFileUri: Uri, emitter: SingleEmitter<Result>) {

        // The cached user is the receiver here, so uid below is that user's id.
        uploader.userCache.getCachedUser()?.run {

            val storage = FirebaseStorage.getInstance()

            val newProfilePicRef = storage
                .getReference()
                .child("profile_pics/${uid}_${System.currentTimeMillis()}.jpg")

            newProfilePicRef
                .putFile(tempFileUri)
                .addOnCompleteListener {

                    onUploadComplete(newProfilePicRef, emitter, it)
                }
        }
    }

    private fun onUploadComplete(newProfilePicRef: StorageReference, emitter: SingleEmitter<Result>, task: Task<UploadTask.TaskSnapshot>) {
        if (task.isSuccessful) {
            // The download URL is requested only after the upload succeeds.
            newProfilePicRef
                .downloadUrl
                .addOnCompleteListener {

                    onDownloadUrlReady(emitter, it)
                }
        } else {
            emitter.onSuccess(Result(null)) // TODO: handle failure
        }
    }

    private fun onDownloadUrlReady(emitter: SingleEmitter<Result>,
                                   task: Task<Uri>) {
        if (task.isSuccessful) {

            // The Uri result is turned into a String for Result.
            val downloadUrl = task.result!!.toString()
            emitter.onSuccess(Result(downloadUrl))
        } else {
            emitter.onSuccess(Result(null)) // TODO: handle failure
        }
    }
}
