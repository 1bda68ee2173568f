package ka

/**
 * Holds the current version as a `KotlinVersion` instance.
 */
internal object KotlinVersionCurrent {

    /**
     * Returns the current version as a `KotlinVersion` instance.
     */
    @JvmStatic
    public fun get(): KotlinVersion = KotlinVersion(1, 8, 0)
}
