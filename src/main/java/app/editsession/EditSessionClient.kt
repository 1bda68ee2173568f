/*
 * Declares how a session edit is sent for a user, with the outcome reported as a Success or
 * Failure value through a Single.
 */
package app.editsession

import co.telravik.sessions.model.User
import io.reactivex.Single
import session.model.EditSessionModel

interface EditSessionClient {
    fun editSession(user: User, editSessionModel: EditSessionModel): Single<EditSessionResult>

    sealed class EditSessionResult {
        object Success : EditSessionResult()
        object Failure : EditSessionResult()
    }
}
