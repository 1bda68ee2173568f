package app.like

import o9.b_2
import o9.c_2
import o9.d_2
import app.user.UserRepository
import app.sessions.SessionViewModel

class LikeTransformer(
    private val userRepository: UserRepository,
    private val likeClient: LikeClient
) : d_2<SessionViewModel, LikeEvent> {
    /**
     * Each upstream view model yields two events: an immediate optimistic one, then one after the
     * server replies.
     */
    override fun a(upstream: b_2<SessionViewModel>): c_2<LikeEvent> {
        // Shown right away, before the server has confirmed the like
        val optimisticUpdate = upstream.r { viewModel ->
            LikeEvent.Unliked(
                viewModel.copy(
                    liked = true,
                    likes = viewModel.likes + 1,
                    likeEnabled = false
                )
            )
        }

        // A failed user lookup or a failed like emits LikeEvent.Liked with the untouched view
        // model, undoing the optimistic change. On success the view model is rebuilt from the
        // returned session, keeping the local profilePicUrl.
        val actualUpdate = upstream
            .j { viewModel ->
                userRepository
                    .getCurrentUser()
                    .m()
                    .r { RequestData(it, viewModel) }
            }
            .j { (userResult, viewModel) ->
                when (userResult) {
                    is UserRepository.UserResult.Success -> likeClient.like(userResult.user.toMap(),
                        viewModel.uid,
                        viewModel.sessionId).m().r { result ->
                        when (result) {
                            is LikeClient.Result.Success -> LikeEvent.Unliked(
                                SessionViewModel.fromSession(result.session,
                                    true,
                                    viewModel.profilePicUrl))
                            is LikeClient.Result.Failure -> LikeEvent.Liked(viewModel)
                        }
                    }
                    is UserRepository.UserResult.Failure -> b_2.q(LikeEvent.Liked(viewModel))
                }
            }

        return b_2.s(optimisticUpdate, actualUpdate)
    }

    /**
     * Keeps the user lookup result paired with the view model it was made for.
     */
    private data class RequestData(val userResult: UserRepository.UserResult,
        val viewModel: SessionViewModel)
}
