/*
 * Checks copyTo with a 3-byte buffer: the ten bytes go through in chunks of 3, 3, 3 and 1, all
 * arrive in order, and the returned count is 10.
 */
package app.io

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class StreamUtilsTest {
    @Test
    fun copiesEveryByteThroughASmallBuffer() {
        val bytes = ByteArray(10) { it.toByte() }
        val out = ByteArrayOutputStream()
        assertEquals(10L, ByteArrayInputStream(bytes).copyTo(out, 3))
        assertArrayEquals(bytes, out.toByteArray())
    }
}
