/*
 * Single-method callback delivering one result of type T, implementable by lambda.
 */
package app.callback

fun interface ResultCallback<T> {
    fun onResult(result: T)
}
