package viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Classes match by exact equality, so asking for a subclass or supertype finds no initializer.
 */
class InitializerFactory(private vararg val initializers: ViewModelInitializer<*>): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Every matching initializer is run; the last match wins
        var viewModel: ViewModel? = null
        initializers.forEach {
            if (it.clazz == modelClass) {
                // As long as the Initializer map is built
                // properly we can assure that viewModel will be same as modelClass
                viewModel = it.initializer(extras) as? ViewModel
            }
        }
        // Throws when no initializer matches, or when the last match's result fails the ViewModel cast.
        return (viewModel ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")) as T
    }
}
