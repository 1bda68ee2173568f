/*
 * Two-argument callback that a lambda can satisfy and that callers invoke like a function.
 */
package app.util.functional

fun interface TwoArgCallback<P1, P2, out R> {
    operator fun invoke(arg1 : P1, arg2: P2): R
}
