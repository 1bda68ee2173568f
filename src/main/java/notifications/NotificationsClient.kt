/*
 * Supplies notifications as a single result that is either a list or a failure.
 */
package notifications

import io.reactivex.Single

interface NotificationsClient {
    sealed class State {
        data class Success(val notifications: List<Notification>) : State()
        object Failure : State()
    }

    fun state(): Single<State>
}
