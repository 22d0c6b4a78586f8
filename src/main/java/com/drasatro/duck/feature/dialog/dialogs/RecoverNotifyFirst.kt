/*
 * Reports a completed recovery by calling the listener with true.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal suspend fun notifyRecoveredFirst(listener: (Boolean) -> Unit) {
    listener(true)
}
