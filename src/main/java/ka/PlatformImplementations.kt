package ka

import app.compat.SuppressionAwareException
import platform.PlatformSupport

/**
 * The platform support that [addSuppressed] forwards to.
 */
internal val IMPLEMENTATIONS: PlatformSupport = SuppressionAwareException()
