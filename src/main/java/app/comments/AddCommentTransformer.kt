package app.comments

import app.user.UserRepository
import o9.b_2
import o9.c_2
import o9.d_2

class AddCommentTransformer(
    private val userRepository: UserRepository,
    private val addCommentClient: AddCommentClient) :
    d_2<AddCommentInput, CommentsEvent> {

    /**
     * The current user is looked up again for each input. If that lookup fails, nothing is sent
     * and the result is Ignored.
     */
    override fun a(upstream: b_2<AddCommentInput>): c_2<CommentsEvent> {

        val showLoading = upstream.r { CommentsEvent.Idle }

        val updates = upstream
            .j { input ->
                userRepository.getCurrentUser().m().r { userResult ->
                    RequestData(userResult, input)
                }
            }
            .j { data ->
                when (data.userResult) {
                    is UserRepository.UserResult.Success -> {
                        // Order matters: sessionUid is the owner, message is the text. Author
                        // name, image and uid come from the current user, not the input.
                        addCommentClient.addComment(data.input.sessionUid, data.input.sessionId,
                            data.userResult.user.name, data.userResult.user.imageUrl, data.input.message,
                            data.userResult.user.uid)
                            .m()
                            .r {
                                // A client Failure becomes Ignored, so no error event reaches
                                // subscribers.
                                when (it) {
                                    is AddCommentClient.AddCommentResult.Success
                                    -> CommentsEvent.AddComment(it.comment)
                                    is AddCommentClient.AddCommentResult.Failure
                                    -> CommentsEvent.Ignored
                                }
                            }
                    }

                    is UserRepository.UserResult.Failure -> b_2.q(CommentsEvent.Ignored)
                }
            }

        return b_2.s(showLoading, updates)

    }

    /**
     * Pairs the user lookup with its input so the next step still has the message.
     */
    private data class RequestData(
        val userResult: UserRepository.UserResult,
        val input: AddCommentInput)

}
