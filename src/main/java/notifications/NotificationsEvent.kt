/*
 * Signals the fragment acts on: show a fresh notification list, or show an error.
 */
package notifications

sealed class NotificationsEvent {
    data class ShowNotifications(val notifications: List<Notification>) : NotificationsEvent()
    object ShowError : NotificationsEvent()
}
