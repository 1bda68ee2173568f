/*
 * Three-argument callback that a lambda can satisfy and that callers invoke like a function.
 */
package app.util.functional

fun interface ThreeArgCallback<P1, P2, P3, out R> {
    operator fun invoke(arg1 : P1, arg2: P2, arg3: P3): R
}
