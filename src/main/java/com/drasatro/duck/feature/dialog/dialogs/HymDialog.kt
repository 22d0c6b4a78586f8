/*
 * Shows a centered, non-cancelable check-in dialog built on TDialog over the current activity's
 * window. The activity-bound fields are filled first. Then covert inflates dialog_hym_check_in,
 * and its block picks the texts from the user's stored activity JSON and wires four click targets.
 * The check-in button logs an analytics event bucketed by the current book's bill count, then
 * opens HymWebActivity and dismisses.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.data.model.HYMJsonBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.google.gson.Gson

object HymDialog {

    fun showCheckInDialog(context: Context) {
        val tDialog = TDialog(context)
        // Attach the dialog to the host activity's window
        (tDialog.context as? Activity)?.let { activity ->
            tDialog.init = true
            // This block runs only when the dialog's context is an Activity; any other context
            // skips the whole setup, including this keyboard hide.
            KeyboardUtils.hideSoftInput(activity)
            tDialog.window = activity.window
            tDialog.decorView = activity.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            // A clickable root consumes touches, so taps on the dialog content don't fall through
            // to the views below.
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            tDialog.gravity = Gravity.CENTER
            tDialog.margin = 18f
            tDialog.cancelable = false
            // Dim is raised to 0.6 in night mode only while it still equals 0.4, so any other dim
            // already set is kept.
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        tDialog.covert(R.layout.dialog_hym_check_in) { dialog ->
            UMUtils.onEvent("pop_bill")
            val user = UserHelper.getInstance().user
            val alreadyCheckIn =
                Gson().fromJson(user.activityInfoJson ?: "", HYMJsonBean::class.java)?.isSignIn == 1
            val tvReward = getView<TextView>(R.id.tv_reward)
            val tvCheckIn = getView<TextView>(R.id.tv_check_in)
            val tvTip = getView<TextView>(R.id.tv_tip)
            // All three texts switch on the same flag, so they always show one consistent state.
            tvReward.text = if (alreadyCheckIn) "无限账单、会员" else "首次签到+300账单上限"
            tvCheckIn.text = if (alreadyCheckIn) "前往薅鸭毛" else "立即签到"
            tvTip.text = if (alreadyCheckIn) "完成活动送账单、会员" else "每日签到送账单、会员"
            setOnClickListener(R.id.tv_check_in) {
                // With no current book the event is skipped, but the web activity still opens and
                // the dialog still closes.
                StaticDataManager.getInstance().book?.let { book ->
                    val billCount = BillDBHelper2.queryBillsCount(book.localId).toInt()
                    // Buckets for the event label: 450 bills gives "301~599", exactly 600 gives
                    // "600", and 1000 falls through to the else label.
                    val typeName = when (billCount) {
                        in 0..300 -> "300"
                        in 301..599 -> "301~599"
                        600 -> "600"
                        in 601..899 -> "601~899"
                        else -> "900以上"
                    }
                    UMUtils.onEvent("pop_bill_clock", typeName)
                }
                HymWebActivity.start(context)
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_look) {
                // Unlike the other buttons, this does not dismiss the check-in dialog.
                CheckInDialog.showLetterDialog(context, false)
            }
            setOnClickListener(R.id.tv_vip) {
                UMUtils.onEvent("pop_bill_vip")
                VIPActivity.start(context, VIPHelper.getPayFrom(2))
                dialog.dismiss()
            }
            setOnClickListener(R.id.iv_close) {
                dialog.dismiss()
            }
        }.show()
    }

}
