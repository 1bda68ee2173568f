/*
 * Turns each comment submission into comment events. For every input it first emits Idle, then
 * looks up the current user, posts the comment under that user's name, picture and uid, and emits
 * AddComment with the stored comment. A missing user and a failed post both become Ignored, so
 * downstream sees no difference between them.
 */
package app.comments

import app.user.UserRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import app.comments.CommentAction as CommentsEvent

class AddCommentTransformer(
    private val userRepository: UserRepository,
    private val addCommentClient: AddCommentClient) :
    ObservableTransformer<AddCommentInput, CommentsEvent> {

    override fun apply(upstream: Observable<AddCommentInput>): ObservableSource<CommentsEvent> {

        // Upstream is subscribed once here and once in updates, so each input yields this Idle
        // plus one later result.
        val showLoading = upstream.map { CommentsEvent.Idle }

        val updates = upstream
            .flatMap { input ->
                userRepository.getCurrentUser().toObservable().map { userResult ->
                    RequestData(userResult, input)
                }
            }
            .flatMap { data ->
                when (data.userResult) {
                    is UserRepository.UserResult.Success -> {
                        addCommentClient.addComment(data.input.sessionUid, data.input.sessionId,
                            data.userResult.user.displayName, data.userResult.user.profilePicUrl, data.input.message,
                            data.userResult.user.uid)
                            .toObservable()
                            .map {
                                when (it) {
                                    is AddCommentClient.AddCommentResult.Success
                                    -> CommentsEvent.AddComment(it.comment)
                                    is AddCommentClient.AddCommentResult.Failure
                                    -> CommentsEvent.Ignored
                                }
                            }
                    }

                    is UserRepository.UserResult.Failure -> Observable.just(CommentsEvent.Ignored)
                }
            }

        return Observable.merge(showLoading, updates)

    }

    private data class RequestData(
        val userResult: UserRepository.UserResult,
        val input: AddCommentInput)

}
