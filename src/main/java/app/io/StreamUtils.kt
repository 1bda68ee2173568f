@file:JvmName("StreamUtils")

package app.io

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies all bytes from this input stream to the output stream.
 * Does not close or flush either stream.
 *
 * @param out the output stream to write to
 * @param bufferSize the size of the buffer to use when copying
 * @return the number of bytes copied
 * @throws IOException if an I/O error occurs
 */
@Throws(IOException::class)
fun InputStream.copyTo(out: OutputStream, bufferSize: Int): Long {
    val buffer = ByteArray(bufferSize)
    var total: Long = 0
    var bytesRead = read(buffer)
    // Only -1 ends the loop. Writing just bytesRead bytes keeps stale data in the tail of buffer out.
    while (bytesRead >= 0) {
        out.write(buffer, 0, bytesRead)
        // A Long total keeps counts above Int.MAX_VALUE from overflowing.
        total += bytesRead.toLong()
        bytesRead = read(buffer)
    }
    return total
}
