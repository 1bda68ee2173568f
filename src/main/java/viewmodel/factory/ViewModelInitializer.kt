package viewmodel.factory

import androidx.lifecycle.ViewModel as b0_2
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The factory matches requests on clazz, so it must be the class initializer builds.
 */
class ViewModelInitializer<T: b0_2>(val clazz: Class<T>,
                                    val initializer: (CreationExtras) -> T) {
}
