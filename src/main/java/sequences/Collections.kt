package sequences

/**
 * Exposes this sequence as an [Iterable] that returns [iterator] on each
 * call to [Iterable.iterator].
 *
 * Note: one-shot sequences may throw if iterated more than once.
 */
fun <T> Sequence<T>.asIterable(): Iterable<T> {
    return object : Iterable<T> {
        /**
         * This delegates on every call and caches nothing, so a one-shot source throws on the
         * second iterator().
         */
        override fun iterator(): Iterator<T> = this@asIterable.iterator()
    }
}

/**
 * Appends all elements from [this] sequence into [destination]
 * and returns the destination.
 */
fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    // The sequence is consumed in one pass, and a one-shot sequence cannot be read again
    // afterwards.
    for (item in this) {
        destination.add(item)
    }
    return destination
}

/**
 * Returns a read-only [List] containing all elements from [this] sequence.
 */
fun <T> Sequence<T>.toList(): List<T> = optimizeReadOnlyList(toMutableList())

/**
 * Returns a mutable [List] containing all elements from [this] sequence.
 */
fun <T> Sequence<T>.toMutableList(): MutableList<T> = toCollection(mutableListOf())

/**
 * Replaces an empty or one-element list with a compact read-only one.
 */
private fun <T> optimizeReadOnlyList(list: List<T>): List<T> = when (list.size) {
    0 -> emptyList()
    1 -> listOf(list[0])
    else -> list
}
