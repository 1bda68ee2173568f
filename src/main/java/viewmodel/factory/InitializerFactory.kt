package viewmodel.factory

import androidx.lifecycle.ViewModel as b0_2
import androidx.lifecycle.ViewModelProvider as c0_2
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Classes match by exact equality, so asking for a subclass or supertype finds no initializer.
 */
class InitializerFactory(private vararg val initializers: ViewModelInitializer<*>): c0_2.Factory {
    override fun <T : b0_2> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : b0_2> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Every matching initializer is run; the last match wins
        var viewModel: b0_2? = null
        initializers.forEach {
            if (it.clazz == modelClass) {
                // As long as the Initializer map is built
                // properly we can assure that viewModel will be same as modelClass
                viewModel = it.initializer(extras) as? b0_2
            }
        }
        // Throws when no initializer matches, or when the last match's result fails the b0_2 cast.
        return (viewModel ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")) as T
    }
}
