/*
 * Turns each session the user unlikes into like events: it first shows the session as unliked at
 * once, then loads the current user and asks the like client to unlike. On success it emits the
 * session the server returns. On a failed user load or a failed unlike it emits Liked with the
 * original view model, which undoes the early unliked state. The loading and request streams are
 * merged, so each session yields two events.
 */
package app.like

import app.sessions.SessionViewModel
import app.user.UserRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class SessionLoadTransformer(private val userRepository: UserRepository, private val likeClient: LikeClient) : ObservableTransformer<SessionViewModel, LikeEvent> {
  override fun apply(upstream: Observable<SessionViewModel>): ObservableSource<LikeEvent> {
    // Runs for every upstream session, with no waiting on any request.
    val showLoading = upstream.map(LoadingStateMapper)

    // flatMap lets several unlike requests run at once, so their results can come back in any
    // order.
    val actualUpdates = upstream.flatMap(::loadUser).flatMap(::applyUserResult)

    return Observable.merge(showLoading, actualUpdates)
  }

  private fun loadUser(session: SessionViewModel): Observable<RequestData> {
    return userRepository.getCurrentUser()
        .toObservable()
        .map { RequestData(it, session) }
  }

  private fun applyUserResult(data: RequestData): Observable<LikeEvent> {
    return when (val userResult = data.userResult) {
      is UserRepository.UserResult.Failure -> {
        // Without a user, no request is made and the early unliked state is rolled back.
        Observable.just(LikeEvent.Liked(data.viewModel))
      }
      is UserRepository.UserResult.Success -> {
        likeClient.unlike(userResult.user.toSummary(), data.viewModel.uid,
            data.viewModel.sessionId).toObservable().map {
          when (it) {
            is LikeClient.Result.Success -> {
              // Builds the view model from the server's session and keeps the caller's showMore
              // value.
              LikeEvent.Unliked(SessionViewModel.fromSession(it.session, false,
                  data.viewModel.showMore))
            }
            is LikeClient.Result.Failure -> {
              LikeEvent.Liked(data.viewModel)
            }
          }
        }
      }
    }
  }

  // Shows the session as unliked right away, before the request completes.
  private object LoadingStateMapper : (SessionViewModel) -> LikeEvent.Unliked {
    override fun invoke(session: SessionViewModel): LikeEvent.Unliked {
      // For example, likes 5 becomes 4, and likeEnabled false blocks repeat taps while the
      // request runs.
      return LikeEvent.Unliked(session.copy(liked = false, likes = session.likes - 1,
          likeEnabled = false))
    }
  }

  /**
   * Keeps the user result together with the view model it was loaded for.
   */
  private data class RequestData(val userResult: UserRepository.UserResult, val viewModel: SessionViewModel)
}
