package viewmodel.factory

/**
 * The library's own MutableCreationExtras: CreationExtras has an internal constructor, so it
 * cannot be subclassed here.
 */
typealias MutableCreationExtras = androidx.lifecycle.viewmodel.MutableCreationExtras
