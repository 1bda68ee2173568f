package app.compat

import platform.PlatformSupport

open class SuppressionAwareException : PlatformSupport() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists on Android only from SDK 19, so older levels use the base
        // implementation.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private fun isSdkAtLeast(sdkVersion: Int): Boolean {
        // An unknown SDK level counts as new enough
        return (BuildInfo.sdkInt == null) || (BuildInfo.sdkInt!! >= sdkVersion)
    }

    /**
     * Reads the Android SDK level once via reflection.
     */
    private object BuildInfo {
        /**
         * Null when the SDK level can't be read or isn't positive.
         */
        val sdkInt = runCatching {
            // Reflection keeps this usable where android.os.Build is absent. Any failure leaves
            // sdkInt null.
            val versionClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = versionClass.getField("SDK_INT")
            sdkIntField.get(null) as Int?
        }.getOrNull()?.takeIf { it > 0 }
    }
}
