/*
 * Adds a suppressed exception to a throwable, skipping the throwable itself by identity.
 */
package ka

public fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        IMPLEMENTATIONS.addSuppressed(this, exception)
    }
}
