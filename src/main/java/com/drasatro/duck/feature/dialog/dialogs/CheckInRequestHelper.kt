package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SignInInfo
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.widget.LineProgress2

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads sign-in info for the check-in dialog and shows it with the current book's bill usage.
 */
internal object CheckInRequestHelper {

    fun requestInfo(
        scope: CoroutineScope,
        loadingListener: (Boolean) -> Unit,
        billLimitCount: Ref.IntRef,
        holder: TDialogViewHolder,
        tvCheckInBottom: TextView,
        tvCheckIn: TextView,
        dataManager: StaticDataManager,
        lineProgress: LineProgress2,
        dialog: TDialog
    ) {
        scope.launch {
            loadingListener(true)
            val info = HttpUser.signInInfo()?.result
            loadingListener(false)
            // signInInfo already toasts the failure; without data the dialog has nothing to show.
            if (info == null) {
                dialog.dismiss()
                return@launch
            }
            billLimitCount.element = UserHelper.getInstance().user.billLimitCount
            loadData(info, billLimitCount.element, holder, tvCheckInBottom, tvCheckIn, dataManager, lineProgress)
        }
    }

    private fun loadData(
        info: SignInInfo,
        limit: Int,
        holder: TDialogViewHolder,
        tvCheckInBottom: TextView,
        tvCheckIn: TextView,
        dataManager: StaticDataManager,
        lineProgress: LineProgress2
    ) {
        // A '#' in the server tips stands for a line break.
        tvCheckInBottom.text = info.signInTip.replace("#", "\n")
        holder.setText(R.id.tv_invite_tip, info.inviteRewardTip.replace("#", "\n"))
        holder.setGone(R.id.tv_continue_days, info.seriesCount == 0)
        holder.setText(R.id.tv_continue_days, "已连签${info.seriesCount}天")

        // Only today's check-in disables the button.
        val signed = info.isSignIn() == 1
        tvCheckIn.isEnabled = !signed
        tvCheckIn.text = if (signed) "今日已签到" else "立即签到"

        // Bills used in the current book against the user's limit, e.g. 120 of 500 leaves 380.
        val used = dataManager.book?.let { BillDBHelper.queryBillsCountByBookId(it.localId) } ?: 0L
        val left = (limit - used).coerceAtLeast(0)
        lineProgress.percent = if (limit > 0) (used.toFloat() / limit).coerceAtMost(1f) else 1f
        lineProgress.bubbleText = "剩余可用$left"
        lineProgress.visibility = View.VISIBLE
        lineProgress.invalidate()
    }
}
