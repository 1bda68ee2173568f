package ka

import java.io.Serializable

/**
 * A discriminated union that encapsulates a successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
@JvmInline
public value class Result<out T> constructor(public val value: Any?) : Serializable {

    /** Returns `true` if this instance represents successful outcome. */
    public val isSuccess: Boolean get() = value !is Result.Failure

    /** Returns `true` if this instance represents failed outcome. */
    public val isFailure: Boolean get() = value is Result.Failure

    /**
     * Returns the encapsulated [Throwable] exception if this instance represents [failure][isFailure] or `null`
     * if it is [success][isSuccess].
     */
    public fun exceptionOrNull(): Throwable? =
        when (value) {
            is Result.Failure -> value.exception
            else -> null
        }

    public companion object {}

    /**
     * Failure is the only marker type, so any other stored value, including null, counts as
     * success.
     */
    internal class Failure(
        @JvmField val exception: Throwable
    ) : Serializable {
        /**
         * Two failures are equal only when their exceptions are equal. Throwable.equals defaults
         * to identity, so distinct exception objects usually differ.
         */
        override fun equals(other: Any?): Boolean = other is Result.Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}

/**
 * Creates an instance of internal marker [Result.Failure] class.
 */
@PublishedApi
internal fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)
