package wa

import java.util.Arrays

private val EMPTY = arrayOfNulls<Any>(0)

/**
 * Copies whatever the iterator yields, which may be more or fewer than the reported size.
 */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // The collection grew while copying: enlarge by about half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    // ushr reads the product as unsigned, so this is reached only when i * 3 + 1
                    // wraps past 2^32; then jump to the cap, failing if already there.
                    if (newSize <= i) {
                        newSize = Int.MAX_VALUE - 2
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The collection shrank, so trim to the i elements actually copied.
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }
    // A zero size or an empty iterator both yield the shared empty array.
    return EMPTY
}

fun collectionToArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null array is rejected even when the collection is empty.
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A null at index 0 marks that no elements were copied.
        if (array.isNotEmpty()) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // Reuse the given array when it is large enough, otherwise allocate one of the same component type
            var result = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // The collection grew while copying: enlarge by about half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        newSize = Int.MAX_VALUE - 2
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // Only taken when i < result.size, so array[i] always exists.
                    if (result === array) {
                        // Mark the end of the copied elements in the caller's array
                        array[i] = null
                        return array
                    }
                    return Arrays.copyOf(result, i)
                }
            }
        }
        // The size was nonzero but the iterator yielded nothing.
        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
