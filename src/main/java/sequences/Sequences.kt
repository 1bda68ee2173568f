package sequences

/**
 * Creates a one-shot sequence backed by [this] iterator.
 *
 * The returned sequence can be iterated only once. Attempting to iterate it
 * again will throw [IllegalStateException].
 *
 * @param T element type produced by the iterator.
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return object : Sequence<T> {
        override fun iterator(): Iterator<T> {
            // The same iterator is returned every time, so a second pass would silently see
            // nothing; constrainOnce turns that into an IllegalStateException.
            return this@asSequence
        }
    }.constrainOnce()
}

/**
 * Returns a one-shot version of this sequence.
 *
 * If this sequence is already a [ConstrainedOnceSequence], it is returned as-is.
 * Otherwise, a wrapper is created that throws [IllegalStateException] on a second
 * iteration.
 */
fun <T> Sequence<T>.constrainOnce(): Sequence<T> =
    this as? ConstrainedOnceSequence<T> ?:
        ConstrainedOnceSequence(this)
