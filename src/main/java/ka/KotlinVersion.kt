package ka

public class KotlinVersion(
    public val major: Int,
    public val minor: Int,
    public val patch: Int
) : Comparable<KotlinVersion> {

    init {
        // Each component must fit in 8 bits so the packed value stays unique and ordered; 1.8.0
        // packs to 65536 + 2048 + 0 = 67584.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
    }

    /**
     * The version as a single integer, made up of `major`, `minor`, `patch` using the
     * formula: `(major shl 16) + (minor shl 8) + patch`.
     */
    private val version: Int = (major shl 16) + (minor shl 8) + patch

    public companion object {
        /**
         * The current version as a `KotlinVersion` instance.
         */
        @JvmField
        public val CURRENT: KotlinVersion = KotlinVersionCurrent.get()
    }

    public override fun compareTo(other: KotlinVersion): Int {
        // Subtraction cannot overflow, because packed values lie in 0..16777215.
        return version - other.version
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KotlinVersion) return false
        return version == other.version
    }

    public override fun hashCode(): Int {
        return version
    }

    public override fun toString(): String = "$major.$minor.$patch"
}
