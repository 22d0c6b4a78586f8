/*
 * Handles a tap on the check-in button. It refuses when the shared bill limit count is at the cap;
 * otherwise it signs in over HTTP in the given scope. On success, a non-VIP user's stored bill
 * limit grows by the returned amount. The dialog's data is then reloaded through
 * CheckInRequestHelper, and a success dialog shows the server message.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.widget.TextView

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.LineProgress2

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckInClickAction(
    private val billLimitCount: Ref.IntRef,
    private val scope: CoroutineScope,
    private val loadingListener: (Boolean) -> Unit,
    private val context: Context,
    private val holder: TDialogViewHolder,
    private val tvCheckInBottom: TextView,
    private val tvCheckIn: TextView,
    private val dataManager: StaticDataManager,
    private val lineProgress: LineProgress2,
    private val dialog: TDialog
) : () -> Unit {
    override fun invoke() {
        // The cap check happens before any network call: a count of 99999 or more toasts and
        // returns, while 99998 proceeds.
        if (billLimitCount.element >= 99999) {
            toast(CheckInBillLimitMessage)
            return
        }

        scope.launch {
            loadingListener(true)

            val result = HttpUser.signIn()
            // A null response and an unsuccessful one both skip every update.
            if (result?.isSuccess == true) {
                if (!VIPHelper.isVIP()) {
                    // 签到成功后更新账单上限
                    val user = UserHelper.getInstance().user
                    // A saved limit of 20 and a result of 5 stores 25.
                    user.billLimitCount = user.billLimitCount + result.result
                    UserHelper.getInstance().saveUser(user)
                }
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
                CheckInDialog.showCheckInSuccessDialog(context, result.message)
            }
            // Runs after a failed sign-in as well as a successful one.
            loadingListener(false)
        }
    }
}
