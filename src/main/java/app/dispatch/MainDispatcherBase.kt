/*
 * Sealed, so every subclass sits in this package and module, combining MainCoroutineDispatcher
 * with Delay.
 */
package app.dispatch

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcherBase : MainCoroutineDispatcher(),
    Delay
