/*
 * Tests package sequences' helpers: an iterator-backed sequence can be read once, asIterable asks
 * the sequence for a fresh iterator each time, and toCollection and toList keep every element.
 */
package sequences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class SequencesTest {
    @Test
    fun iteratorSequenceIsReadOnlyOnce() {
        val sequence = listOf(1, 2, 3).iterator().asSequence()
        assertEquals(listOf(1, 2, 3), sequence.toList())
        // The second pass throws, because the iterator is already spent.
        assertThrows(IllegalStateException::class.java) { sequence.toList() }
        // An already single-use sequence is returned as it is, not wrapped again.
        assertSame(sequence, sequence.constrainOnce())
    }

    @Test
    fun asIterableAsksTheSequenceEachTime() {
        val iterable = listOf("a").iterator().asSequence().asIterable()
        assertEquals("a", iterable.iterator().next())
        assertThrows(IllegalStateException::class.java) { iterable.iterator() }
    }

    @Test
    fun toCollectionAndToListKeepEveryElement() {
        // The HashSet drops the repeated 1.
        assertEquals(setOf(1, 2), sequenceOf(1, 2, 1).toCollection(HashSet()))
        assertEquals(emptyList<Int>(), emptySequence<Int>().toList())
        assertEquals(listOf(7), sequenceOf(7).toList())
    }
}
