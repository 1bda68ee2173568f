package viewmodel.factory

import androidx.lifecycle.b0_2
import androidx.lifecycle.c0_2
import bb.b_2

class InitializerBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T: b0_2> addInitializer(clazz: b_2<T>,
                                 initializer: (CreationExtras) -> T) {
        // Stored with its Class, which the factory compares against the requested class.
        initializers.add(ViewModelInitializer(ua.a_2.a(clazz), initializer))
    }


    fun build(): c0_2.b_2 {
        // A later registration for the same class overrides earlier ones.
        return InitializerFactory(*initializers.toTypedArray())
    }
}
