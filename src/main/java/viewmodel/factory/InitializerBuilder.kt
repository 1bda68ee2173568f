package viewmodel.factory

import androidx.lifecycle.ViewModel as b0_2
import androidx.lifecycle.ViewModelProvider as c0_2
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass as b_2

class InitializerBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T: b0_2> addInitializer(clazz: b_2<T>,
                                 initializer: (CreationExtras) -> T) {
        // Stored with its Class, which the factory compares against the requested class.
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }


    fun build(): c0_2.Factory {
        // A later registration for the same class overrides earlier ones.
        return InitializerFactory(*initializers.toTypedArray())
    }
}
