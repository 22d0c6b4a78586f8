/*
 * Builds amount-entry popups on TDialog, attached to the host Activity's window.
 * attachWithKeyboard fills the views that TDialog requires, sets a bottom slide animation and
 * creates a CalcKeyboard. covert then binds a layout, and show routes the calculator keys into the
 * bound input field.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.string
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import kotlin.math.abs

/**
 * 金额输入弹窗：底部弹出，用计算器键盘输入
 */
object AmountDialog {

    /**
     * 挂到所在 Activity 的窗口上，底部滑入滑出，并开启计算器键盘；context 不是 Activity 时不做处理
     */
    private fun TDialog.attachWithKeyboard(): TDialog {
        (context as? Activity)?.let {
            // init is set here; without it, covert and show would both do nothing.
            isInit = true
            KeyboardUtils.hideSoftInput(it)
            window = it.window
            decorView = it.window.decorView
            decorRootView = decorView.rootView as ViewGroup
            rootView = ConstraintLayout(context)
            // A clickable content root consumes taps, so touches inside the popup never reach the
            // mask's dismiss handler.
            rootView.isClickable = true
            navigationSpace = View(context)
            // Any fixed id works here; TDialog needs one so the content can constrain its bottom
            // to the placeholder.
            navigationSpace.id = android.R.id.empty
            gravity = Gravity.BOTTOM
            inAnim = R.anim.slide_enter
            outAnim = R.anim.slide_exit
            navBarColor = SkinManager.bgCard()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                background.dimAmount = 0.6f
            }
            useCalcKeyboard = true
            // calcKeyboard must be set before show so that the calculator, not the soft keyboard,
            // takes the input.
            calcKeyboard = CalcKeyboard(context)
        }
        return this
    }

    /**
     * 手续费/优惠金额：childAttr 1 为手续费，2 为优惠；listener 收到所选属性与金额（取绝对值）
     */
    fun showFeeAmountEditDialog(
        context: Context,
        childAttr: Int,
        feeTitle: String = "手续费",
        discountTitle: String = "优惠",
        listener: (Int, Double) -> Unit
    ) {
        // The order is required: attach fills the views, covert inflates and binds, and show
        // displays.
        TDialog(context)
            .attachWithKeyboard()
            .covert(R.layout.dialog_fee_discount, FeeDiscountSetup(childAttr, feeTitle, discountTitle, listener))
            .show()
    }

    /**
     * 账户余额/欠款输入：输入框预填 amount 的绝对值，提示为修改前的金额 beforeAmount；
     * isDebt 为 true（信用卡、借入）时输入的是欠款，listener 收到负数，否则收到输入值
     */
    fun showAmountEditDialog(
        context: Context,
        beforeAmount: Double,
        amount: Double,
        isDebt: Boolean,
        title: String,
        listener: (Double) -> Unit
    ) {
        // For debt every entry reaches listener as a negative value: 250 and -250 both give -250.
        // Otherwise the value passes through unchanged.
        val setup = FeeAmountEditSetup(title) { money ->
            listener.invoke(if (isDebt) -abs(money) else money)
        }
        TDialog(context)
            .attachWithKeyboard()
            .covert(R.layout.dialog_amount_edit) { dialog ->
                setup(this, dialog)
                // In this layout the amount field has the et_remark id.
                val etAmount = getView<EditText>(R.id.et_remark)
                etAmount.hint = abs(beforeAmount).string()
                // A zero amount leaves the field empty, showing beforeAmount as the hint.
                // Otherwise the cursor goes to the end of the prefilled text.
                if (amount != 0.0) {
                    etAmount.setText(abs(amount).string())
                    etAmount.setSelection(etAmount.text.length)
                }
            }
            .show()
    }
}
