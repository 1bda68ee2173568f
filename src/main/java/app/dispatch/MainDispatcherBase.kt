package app.dispatch

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Delay as a0_2
import kotlinx.coroutines.MainCoroutineDispatcher as e1_2

/**
 * Sealed, so subclasses such as HandlerContext must be in this package and module.
 */
@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcherBase : e1_2(),
    a0_2
