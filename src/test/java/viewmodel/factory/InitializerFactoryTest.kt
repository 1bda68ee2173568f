/*
 * Tests InitializerBuilder: each addInitializer maps a ViewModel class to a lambda that builds it
 * from CreationExtras, and build() gives a factory that uses that mapping. For a class with no
 * initializer, or a create() call without extras, the factory throws.
 */
package viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class InitializerFactoryTest {
    class Named(val name: String?) : ViewModel()
    class Other : ViewModel()

    private val key = object : CreationExtras.Key<String> {}

    @Test
    fun lastInitializerForTheClassBuildsItFromTheExtras() {
        val factory = InitializerBuilder().apply {
            addInitializer(Named::class) { Named("first") }
            // A second registration for the same class replaces the first, as the extras-based
            // name below shows.
            addInitializer(Named::class) { Named(it[key]) }
        }.build()
        // The value is looked up by this same key object.
        val extras = MutableCreationExtras().apply { set(key, "from extras") }
        assertEquals("from extras", factory.create(Named::class.java, extras).name)
    }

    @Test
    fun unknownClassOrMissingExtrasFail() {
        val factory = InitializerBuilder().apply { addInitializer(Named::class) { Named("x") } }.build()
        // No initializer is registered for Other, so the factory throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { factory.create(Other::class.java, MutableCreationExtras()) }
        // The create() overload without extras is unsupported.
        assertThrows(UnsupportedOperationException::class.java) { factory.create(Named::class.java) }
    }
}
