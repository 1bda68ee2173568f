package app.dispatch

import eb.a0_2
import eb.e1_2

/**
 * Sealed, so subclasses such as HandlerContext must be in this package and module.
 */
sealed class MainDispatcherBase : e1_2(),
    a0_2
