package wa

class l_2(private val jClass: Class<*>, private val moduleName: String) : d_2 {
    override fun a(): Class<*> = jClass

    /**
     * Equality and hash use jClass only; moduleName is ignored.
     */
    override fun equals(other: Any?): Boolean = other is l_2 && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
