/*
 * Tests package wa's iterator over an array and its collectionToArray helpers. Sized reports a
 * size that differs from what it yields, so the tests show that the result follows the iterator,
 * not size. With a target array, a large enough array is filled and reused, with a null after the
 * last element, while a smaller one is replaced by a new array of its component type.
 */
package wa

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class WaTest {
    /** A collection that reports [size] but yields [items]. */
    private class Sized(override val size: Int, private val items: List<Any?>) : AbstractCollection<Any?>() {
        override fun iterator() = items.iterator()
    }

    @Test
    fun arrayIteratorWalksThenStopsAtTheEnd() {
        val it = iterator(arrayOf("a", "b"))
        assertArrayEquals(arrayOf("a", "b"), arrayOf(it.next(), it.next()))
        // Past the end, next() throws and hasNext() stays false.
        assertThrows(NoSuchElementException::class.java) { it.next() }
        assertFalse(it.hasNext())
    }

    @Test
    fun toArrayCopiesWhatTheIteratorYields() {
        // Size 2 with three items gives three elements; size 3 with one item gives one.
        assertArrayEquals(arrayOf(1, 2, 3), collectionToArray(Sized(2, listOf(1, 2, 3))))
        assertArrayEquals(arrayOf(1), collectionToArray(Sized(3, listOf(1))))
    }

    @Test
    fun toArrayFillsTheGivenArrayOrOneOfItsType() {
        val big = arrayOf<Any?>("x", "x", "x")
        assertSame(big, collectionToArray(listOf(1, 2), big))
        // Two elements fill indexes 0 and 1 of the reused array, and index 2 is set to null to
        // mark the end.
        assertArrayEquals(arrayOf(1, 2, null), big)
        @Suppress("UNCHECKED_CAST")
        val grown = collectionToArray(listOf("a", "b"), arrayOfNulls<String>(1) as Array<Any?>)
        assertArrayEquals(arrayOf("a", "b"), grown)
        assertSame(String::class.java, grown.javaClass.componentType)
        val empty = arrayOf<Any?>("x")
        collectionToArray(emptyList<Any>(), empty)
        // Even an empty collection sets index 0 of the given array to null.
        assertNull(empty[0])
        assertThrows(NullPointerException::class.java) { collectionToArray(listOf(1), null) }
    }
}
