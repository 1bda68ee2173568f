package app.like

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import app.user.UserRepository
import app.sessions.SessionViewModel

class LikeTransformer(
    private val userRepository: UserRepository,
    private val likeClient: LikeClient
) : ObservableTransformer<SessionViewModel, LikeEvent> {
    /**
     * Each upstream view model yields two events: an immediate optimistic one, then one after the
     * server replies.
     */
    override fun apply(upstream: Observable<SessionViewModel>): ObservableSource<LikeEvent> {
        // Shown right away, before the server has confirmed the like
        val optimisticUpdate = upstream.map { viewModel ->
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
        // returned session, keeping the local showMore.
        val actualUpdate = upstream
            .flatMap { viewModel ->
                userRepository
                    .getCurrentUser()
                    .toObservable()
                    .map { RequestData(it, viewModel) }
            }
            .flatMap { (userResult, viewModel) ->
                when (userResult) {
                    is UserRepository.UserResult.Success -> likeClient.like(userResult.user.toSummary(),
                        viewModel.uid,
                        viewModel.sessionId).toObservable().map { result ->
                        when (result) {
                            is LikeClient.Result.Success -> LikeEvent.Unliked(
                                SessionViewModel.fromSession(result.session,
                                    true,
                                    viewModel.showMore))
                            is LikeClient.Result.Failure -> LikeEvent.Liked(viewModel)
                        }
                    }
                    is UserRepository.UserResult.Failure -> Observable.just(LikeEvent.Liked(viewModel))
                }
            }

        return Observable.merge(optimisticUpdate, actualUpdate)
    }

    /**
     * Keeps the user lookup result paired with the view model it was made for.
     */
    private data class RequestData(val userResult: UserRepository.UserResult,
        val viewModel: SessionViewModel)
}
