package app.editsession

import app.user.UserRepository
import app.user.UserRepository.UserResult
import co.telravik.sessions.addsession.ViewState
import o9.b_2
import o9.c_2
import o9.d_2
import session.model.EditSessionModel

class EditSessionUseCase(private val editSessionClient: EditSessionClient,
                         private val userRepository: UserRepository) : d_2<EditSessionModel, ViewState> {
    override fun a(upstream: b_2<EditSessionModel>): c_2<ViewState> {

        // Emit loading state immediately on start
        val showLoading = upstream.r<ViewState> { ViewState.Empty }

        // The model is paired with getCurrentUser(true) in RequestData so the next step has both.
        val results = upstream.j { model ->

            userRepository.getCurrentUser(true).m().r { RequestData(model, it) }
        }.j { data ->
            when (val user = data.userResult) {
                // A failed user lookup gives Error and never calls editSession.
                UserResult.Failure -> b_2.q<ViewState>(ViewState.Error)
                is UserResult.Success -> editSessionClient.editSession(user.user, data.model)
                    .m()
                    .r { result ->
                        when (result) {
                            is EditSessionClient.EditSessionResult.Success -> ViewState.Loading
                            EditSessionClient.EditSessionResult.Failure -> ViewState.Error
                        }
                    }
            }
        }

        // showLoading and results both start from the same upstream and are handed together to
        // b_2.s.
        return b_2.s(showLoading, results)
    }

    /**
     * Holds the edited model next to the user lookup result between steps.
     */
    private data class RequestData(val model: EditSessionModel, val userResult: UserResult)
}
