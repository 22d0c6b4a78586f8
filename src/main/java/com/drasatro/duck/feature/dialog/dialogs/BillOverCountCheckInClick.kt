/*
 * Handles a tap on the check-in button of the bill-over-count dialog. It first refuses the tap,
 * with a toast, when the stored user's limit count is already too high. Otherwise it runs in the
 * dialog's scope: it turns loading on, logs an analytics event bucketed by the current book's bill
 * count, and calls sign-in. On success it raises the saved limit, hides the button, refreshes the
 * dialog and shows the success dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements (View) -> Unit so an instance can be passed anywhere a click lambda is expected.
 */
internal class BillOverCountCheckInClick(
    private val scope: CoroutineScope,
    private val loadingListener: (loading: Boolean) -> Unit,
    private val tvCheckIn: TextView,
    private val context: Context,
    private val llNoNetwork: LinearLayout,
    private val holder: TDialogViewHolder,
    private val viewCheckIn: View
) : (View) -> Unit {
    override fun invoke(it: View) {
        val user = UserHelper.getInstance().getUser()
        // Checking in is refused once the bill limit has reached its maximum
        if ((user?.billLimitCount ?: 0) >= 99999) {
            toast { "签到失败，账单数量已达上限" }
            return
        }
        scope.launch {
            loadingListener.invoke(true)
            StaticDataManager.getInstance().book?.let {
                // The event is sent only when a current book exists; without one, sign-in still
                // proceeds.
                val billsCount = BillDBHelper2.queryBillsCount(it.localId).toInt()
                UMUtils.onEvent(
                    "pop_bill_clock",
                    when (billsCount) {
                        in 0..300 -> "300"
                        in 301..599 -> "301~599"
                        600 -> "600"
                        in 601..899 -> "601~899"
                        else -> "900以上"
                    }
                )
            }
            val netSign = HttpUser.signIn()
            if (netSign != null) {
                tvCheckIn.run {
                    if (netSign.isSuccess) {
                        val user = UserHelper.getInstance().getUser()
                        // The result is read through Number, so any numeric type works; a limit of
                        // 100 with a result of 20 becomes 120.
                        user.billLimitCount += (netSign.result as Number).toInt()
                        UserHelper.getInstance().saveUser(user)

                        // INVISIBLE keeps the button's layout space, so the dialog does not
                        // reflow.
                        visibility = View.INVISIBLE
                        BillOverCountDialogBinder.requestInfo(scope, loadingListener, llNoNetwork, holder, this, viewCheckIn)
                        CheckInDialog.showCheckInSuccessDialog(
                            this@BillOverCountCheckInClick.context,
                            message = netSign.message
                        )
                    }
                }
            }
            // Loading is cleared once the request returns, whether sign-in failed, returned null
            // or succeeded.
            loadingListener.invoke(false)
        }
    }
}
