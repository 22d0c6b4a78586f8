/*
 * Same as notifyRecoveredFirst: passes true to the listener.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal suspend fun notifyRecoveredSecond(listener: (Boolean) -> Unit) {
    listener(true)
}
