/*
 * Wraps a check-in data reload as a no-argument function. Invoking it passes its nine stored
 * values unchanged to CheckInRequestHelper.requestInfo, the same call CheckInClickAction makes
 * after a successful sign-in. It keeps no state of its own beyond those references, so each
 * invocation simply repeats that call with the same scope, views and shared bill limit count.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView

import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.widget.LineProgress2

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

internal class CheckInRefreshAction(
    private val scope: CoroutineScope,
    private val loadingListener: (Boolean) -> Unit,
    private val billLimitCount: Ref.IntRef,
    private val holder: TDialogViewHolder,
    private val tvCheckInBottom: TextView,
    private val tvCheckIn: TextView,
    private val dataManager: StaticDataManager,
    private val lineProgress: LineProgress2,
    private val dialog: TDialog
) : () -> Unit {
    override fun invoke() {
        CheckInRequestHelper.requestInfo(
            scope,
            loadingListener,
            billLimitCount,
            holder,
            tvCheckInBottom,
            tvCheckIn,
            dataManager,
            lineProgress,
            dialog
        )
    }
}
