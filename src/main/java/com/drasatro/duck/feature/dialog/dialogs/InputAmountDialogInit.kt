/*
 * Builds the amount entry dialog. The field is prefilled only for a positive amount, and the date
 * row is shown only when a date is given. The keyboard OK, the confirm button and the cancel
 * button are wired to AmountOkHandler, ConfirmClickHandler and CancelClickHandler. One
 * Ref.ObjectRef holds the date and is shared by DateClickHandler, AmountOkHandler and
 * ConfirmClickHandler, so a date picked later is the one that gets reported.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import kotlin.jvm.internal.Ref

internal class InputAmountDialogInit(private val amount:Double,
                                     private val dateArg: String?,
                                     private val context: Context,
                                     private val listener:(String,Double)->Unit) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        //控件
        val etInput = holder.getView<EditText>(R.id.et_input)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        val tvConfirm = holder.getView<TextView>(R.id.tv_yes)
        val ivDateIcon = holder.getView<ImageView>(R.id.iv_date_icon)


        //主题
        tvConfirm.setTextColor(SkinManager.getColorEnableThemeDarkAndLevel8())

        //控制键盘
        holder.showKeyboardView = etInput

        //设置默认值
        //--设置金额
        if (amount > 0) {
            // A zero or negative amount, such as 0.0, leaves the field empty.
            etInput.setText(amount.string())
        }
        //--设置日期
        val date = Ref.ObjectRef<String>()
        date.element = dateArg
        // With a null date the row is hidden and no date click handler is attached, so the date
        // cannot be changed in this dialog.
        if (date.element == null) {
            //没有日期时隐藏日期控件
            tvDate.gone(true)
            ivDateIcon.gone(true)
        } else {
            tvDate.text = formatTime(date.element!!, TimeUtils.getSlashYearMonthDayFormat())
            holder.setOnClickListener(intArrayOf(R.id.tv_date), DateClickHandler(context,date, tvDate))
        }

        //计算键盘
        dialog.calcKeyboard?.isEnableEmpty = false
        // The keyboard OK and the confirm button both apply the 99999.0 limit, but only the button
        // path runs checkAmount first.
        dialog.calcKeyboard?.okListener = AmountOkHandler(listener,date,dialog)

        //-----设置键盘+确认按钮
        //----EditTextUtils/ 使用联动工具处理
        EditTextUtils.addEditTextEnableListener(holder.getView(R.id.tv_yes))
        holder.setOnClickListener(intArrayOf(R.id.tv_yes), ConfirmClickHandler(etInput,listener,date,dialog))
        holder.setOnClickListener(intArrayOf(R.id.tv_no), CancelClickHandler(dialog))
    }
}
