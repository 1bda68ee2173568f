/*
 * Tests package ka's forms of standard Kotlin types, namely version ordering, Pair equality and
 * hashing, Result, lazy and addSuppressed; Kotlin resolves a same-package name ahead of its
 * default imports.
 */
package ka

import ka.addSuppressed as addSuppressedOnce
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class KaTest {
    @Test
    fun versionsOrderByPackedValueAndRejectWideParts() {
        // The comparison is numeric: as text, 1.10 would sort before 1.8.
        assertTrue(KotlinVersion(1, 8, 0) < KotlinVersion(1, 10, 0))
        assertEquals(KotlinVersion(1, 8, 0), KotlinVersion.CURRENT)
        // 256 is out of range for a version part.
        assertThrows(IllegalArgumentException::class.java) { KotlinVersion(256, 0, 0) }
    }

    @Test
    fun pairComparesAndHashesBothParts() {
        assertEquals(Pair(1, 2), Pair(1, 2))
        // 31 × hash(1) + hash(2) = 31 + 2 = 33.
        assertEquals(33, Pair(1, 2).hashCode())
        assertEquals(Pair(null, null), Pair(null, null))
        assertEquals("(1, null)", Pair(1, null).toString())
    }

    @Test
    fun resultTellsSuccessFromFailure() {
        val error = IllegalStateException("x")
        // Two failures wrapping the same exception are equal, as the assertion below checks.
        val failure = Result<Int>(createFailure(error))
        assertTrue(failure.isFailure)
        assertSame(error, failure.exceptionOrNull())
        assertEquals(failure, Result<Int>(createFailure(error)))
        // A null value is still a success, not a failure.
        assertTrue(Result<Int?>(null).isSuccess)
        assertNull(Result<Int>(5).exceptionOrNull())
    }

    @Test
    fun lazyRunsItsInitializerOnce() {
        var runs = 0
        val value = lazy { runs++; "ready" }
        assertFalse(value.isInitialized())
        // Before the first read, toString reports the pending state; after it, toString gives the
        // value.
        assertEquals("Lazy value not initialized yet.", value.toString())
        assertEquals("ready", value.value)
        assertEquals("ready", value.value)
        assertEquals(1, runs)
        assertEquals("ready", value.toString())
    }

    @Test
    fun addSuppressedSkipsTheExceptionItself() {
        val error = RuntimeException()
        val other = RuntimeException()
        // Called through the alias, because Throwable's own member addSuppressed would win over an
        // extension of the same name.
        error.addSuppressedOnce(error)
        error.addSuppressedOnce(other)
        assertEquals(listOf(other), error.suppressed.toList())
    }
}
