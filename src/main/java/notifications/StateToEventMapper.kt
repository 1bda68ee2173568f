/*
 * Converts a client State into the matching NotificationsEvent: Success carries its list into
 * ShowNotifications, and Failure becomes ShowError.
 */
package notifications

internal object StateToEventMapper : (NotificationsClient.State) -> NotificationsEvent {
    override fun invoke(state: NotificationsClient.State): NotificationsEvent {
        return when (state) {
            is NotificationsClient.State.Success -> NotificationsEvent.ShowNotifications(state.notifications)
            is NotificationsClient.State.Failure -> NotificationsEvent.ShowError
        }
    }
}
