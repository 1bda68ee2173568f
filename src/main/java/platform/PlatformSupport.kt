package platform

/**
 * Platform-specific helpers; the base does what a platform without suppressed exceptions allows.
 */
open class PlatformSupport {
    /**
     * Such a platform cannot record a suppressed exception, so the base drops it.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
    }
}
