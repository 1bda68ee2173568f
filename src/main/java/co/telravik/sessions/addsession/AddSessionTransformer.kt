/*
 * Turns each new-session input into view states: Empty at once, then Error if the current user
 * can't be loaded, or else Loading or Error depending on whether the save succeeded. Upstream is
 * subscribed twice and the two branches are merged.
 */
package co.telravik.sessions.addsession

import app.user.UserRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class AddSessionTransformer(
        private val addSessionClient: SessionLoader,
        private val userRepository: UserRepository
): ObservableTransformer<AddSessionInput, ViewState> {
    override fun apply(upstream: Observable<AddSessionInput>): ObservableSource<ViewState> {
        // Emits Empty for every input right away, ahead of the slower save path.
        val showLoading = upstream
            .map { ViewState.Empty }
        val actualUpdates = upstream
            .flatMap { input -> userRepository
                .getCurrentUser(true)
                .toObservable()
                .map { RequestData(input, it) } }
        val updates = actualUpdates
            .flatMap {
                // The lookup result travels with its input so the save can use both, and a user
                // failure skips the save entirely.
                when(val userResult = it.userResult) {
                    UserRepository.UserResult.Failure -> Observable.just(ViewState.Error)
                    is UserRepository.UserResult.Success -> addSessionClient
                        .saveSession(userResult.user, it.input)
                        .toObservable()
                        .map { loadResult ->
                            when (loadResult) {
                                is SessionLoader.LoadResult.Success -> ViewState.Loading
                                SessionLoader.LoadResult.Failure -> ViewState.Error
                            } }
                }
            }

        // Results from overlapping inputs can interleave, since flatMap does not keep their order.
        return Observable.merge(showLoading, updates)
    }

    private data class RequestData(
        val input: AddSessionInput,
        val userResult: UserRepository.UserResult
    )
}
