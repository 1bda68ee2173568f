/*
 * Pairs a ViewModel class with the function that creates it from CreationExtras.
 */
package viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializer<T: ViewModel>(val clazz: Class<T>,
                                    val initializer: (CreationExtras) -> T) {
}
