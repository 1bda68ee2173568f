package app.editsession

import app.user.UserRepository
import app.user.UserRepository.UserResult
import co.telravik.sessions.addsession.ViewState
import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2
import session.model.EditSessionModel

class EditSessionUseCase(private val editSessionClient: EditSessionClient,
                         private val userRepository: UserRepository) : d_2<EditSessionModel, ViewState> {
    override fun apply(upstream: b_2<EditSessionModel>): c_2<ViewState> {

        // Emit loading state immediately on start
        val showLoading = upstream.map<ViewState> { ViewState.Empty }

        // The model is paired with getCurrentUser(true) in RequestData so the next step has both.
        val results = upstream.flatMap { model ->

            userRepository.getCurrentUser(true).toObservable().map { RequestData(model, it) }
        }.flatMap { data ->
            when (val user = data.userResult) {
                // A failed user lookup gives Error and never calls editSession.
                UserResult.Failure -> b_2.just<ViewState>(ViewState.Error)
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
        // b_2.merge.
        return b_2.merge(showLoading, results)
    }

    /**
     * Holds the edited model next to the user lookup result between steps.
     */
    private data class RequestData(val model: EditSessionModel, val userResult: UserResult)
}
