/*
 * Stands for a package's declarations through its JVM class when full Kotlin reflection is absent.
 * Listing members throws, and two references are equal when their classes match.
 */
package wa

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KCallable

class PackageReference(override val jClass: Class<*>, private val moduleName: String) : ClassBasedDeclarationContainer {
    override val members: Collection<KCallable<*>> get() = throw KotlinReflectionNotSupportedError()

    /**
     * Equality and hash use jClass only; moduleName is ignored.
     */
    override fun equals(other: Any?): Boolean = other is PackageReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    /**
     * Names the class and states that reflection is unavailable.
     */
    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
