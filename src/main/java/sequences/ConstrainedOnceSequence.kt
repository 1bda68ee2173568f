package sequences

import java.util.concurrent.atomic.AtomicReference

/**
 * A [Sequence] wrapper that can iterate only once.
 *
 * This is the implementation returned by [constrainOnce]. It guards against
 * re-iteration of a sequence that should only be consumed one time, throwing
 * [IllegalStateException] if a second iterator is requested.
 *
 * @param T sequence element type.
 * @property sequenceRef holder containing the wrapped sequence until first use.
 * @throws IllegalStateException if iterated more than once.
 */
class ConstrainedOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference<Sequence<T>?>(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet(null) is atomic, so even with concurrent callers exactly one gets the sequence
        // and every later call throws.
        val sequence = sequenceRef.getAndSet(null) ?: throw IllegalStateException("This sequence can be consumed only once.")
        return sequence.iterator()
    }

}
