/*
 * Serves as a subscribe consumer that forwards every event it receives into the given relay.
 */
package notifications

import com.jakewharton.rxrelay2.PublishRelay

internal class SubjectAcceptReference(private val subject: PublishRelay<NotificationsEvent>) : (NotificationsEvent) -> Unit {
    override fun invoke(event: NotificationsEvent) {
        subject.accept(event)
    }
}
