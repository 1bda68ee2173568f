/*
 * Single-argument callback that a lambda can satisfy and that callers invoke like a function.
 */
package app.util.functional

fun interface OneArgCallback<P1, out R> {
    operator fun invoke(arg1 : P1): R
}
