/*
 * Cancels the whole coroutine scope when invoked; coroutines launched in it afterwards start
 * already cancelled.
 */
package com.drasatro.duck.feature.dialog.dialogs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class CheckInDialogCancelAction(private val scope: CoroutineScope) : () -> Unit {
    override fun invoke() {
        scope.cancel()
    }
}
