/*
 * Serializable two-value holder whose equality and hash depend on both values and whose text form
 * is "(first, second)".
 */
package ka

import java.io.Serializable

public data class Pair<out A, out B>(
    val first: A,
    val second: B
) : Serializable {
    /**
     * Returns string representation of the [Pair] including its [first] and [second] values.
     */
    override fun toString(): String = "($first, $second)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Accepts a Pair of any type arguments, so Pair(1, 2) equals any other pair whose values
        // compare equal.
        if (other !is Pair<*, *>) return false
        if (first != other.first) return false
        if (second != other.second) return false
        return true
    }

    override fun hashCode(): Int {
        // A null element counts as 0, so Pair(1, 2) hashes to 31 * 1 + 2 = 33, and Pair(null,
        // null) hashes to 0.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }
}
