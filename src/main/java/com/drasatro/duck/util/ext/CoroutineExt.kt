/*
 * Runs an ordinary block on the Default or Main dispatcher from a coroutine and returns its
 * result.
 */
package com.drasatro.duck.util.ext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> withDefault(block: () -> T): T {
    return withContext(Dispatchers.Default) {
        block.invoke()
    }
}

suspend fun <T> withMain(block: () -> T): T {
    return withContext(Dispatchers.Main) {
        block.invoke()
    }
}
