/*
 * Turns each edit request into view states. Every model first yields ViewState.Empty. The current
 * user is then fetched, and the edit is sent through EditSessionClient. A failure at either step
 * becomes ViewState.Error.
 */
package app.editsession

import app.user.UserRepository
import app.user.UserRepository.UserResult
import co.telravik.sessions.addsession.ViewState
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import session.model.EditSessionModel

class EditSessionUseCase(private val editSessionClient: EditSessionClient,
                         private val userRepository: UserRepository) : ObservableTransformer<EditSessionModel, ViewState> {
    override fun apply(upstream: Observable<EditSessionModel>): ObservableSource<ViewState> {

        // Emit loading state immediately on start
        val showLoading = upstream.map<ViewState> { ViewState.Empty }

        // Merge subscribes to showLoading and results separately, so upstream is subscribed twice.
        // flatMap keeps earlier requests running, so the states of overlapping edits can
        // interleave.
        val results = upstream.flatMap { model ->

            userRepository.getCurrentUser(true).toObservable().map { RequestData(model, it) }
        }.flatMap { data ->
            when (val user = data.userResult) {
                // A failed user lookup never reaches the client and yields a single Error.
                UserResult.Failure -> Observable.just<ViewState>(ViewState.Error)
                is UserResult.Success -> editSessionClient.editSession(user.user, data.model)
                    .toObservable()
                    .map { result ->
                        when (result) {
                            is EditSessionClient.EditSessionResult.Success -> ViewState.Loading
                            EditSessionClient.EditSessionResult.Failure -> ViewState.Error
                        }
                    }
            }
        }

        // showLoading and results both start from the same upstream and are handed together to
        // Observable.merge.
        return Observable.merge(showLoading, results)
    }

    /**
     * Pairs each model with its user lookup result so the second flatMap can use both.
     */
    private data class RequestData(val model: EditSessionModel, val userResult: UserResult)
}
