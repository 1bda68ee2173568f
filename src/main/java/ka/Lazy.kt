package ka

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 * The returned instance uses itself to synchronize
 * the initialization of the [Lazy] instance. Do not synchronize from the outside
 * of the [Lazy] instance, as this may lead to a deadlock or un-expected behaviour.
 */
public fun <T> lazy(initializer: () -> T): Lazy<T> =
    SynchronizedLazyImpl(initializer)
