/*
 * Collects ViewModel initializers keyed by their Java class and builds an InitializerFactory from
 * them. Every addInitializer call must come before build.
 */
package viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Adding the same class twice keeps both entries. The factory runs every match and uses the
     * last result.
     */
    fun <T: ViewModel> addInitializer(clazz: KClass<T>,
                                 initializer: (CreationExtras) -> T) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }


    fun build(): ViewModelProvider.Factory {
        return InitializerFactory(*initializers.toTypedArray())
    }
}
