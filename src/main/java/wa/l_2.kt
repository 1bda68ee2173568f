package wa

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.jvm.internal.ClassBasedDeclarationContainer as d_2
import kotlin.reflect.KCallable

class l_2(override val jClass: Class<*>, private val moduleName: String) : d_2 {
    override val members: Collection<KCallable<*>> get() = throw KotlinReflectionNotSupportedError()

    /**
     * Equality and hash use jClass only; moduleName is ignored.
     */
    override fun equals(other: Any?): Boolean = other is l_2 && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
