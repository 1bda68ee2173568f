/*
 * A feed row is either a wrapped Notification or the single empty-feed placeholder.
 */
package notifications

sealed class ListItem {
    data class NotificationItem(val notification: Notification) : ListItem()
    object EmptyItem : ListItem()
}
