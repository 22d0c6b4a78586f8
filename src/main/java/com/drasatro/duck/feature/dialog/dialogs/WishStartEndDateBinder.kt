package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.ToastUtils
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.gone
import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Hint under the wish plan's dates: the number of days from start to end, or that no end is set.
 */
internal fun refreshCustomHint(tvHint: TextView, customLimit: Array<String>) {
    tvHint.text = if (customLimit[1].isEmpty()) {
        "未设置结束日期"
    } else {
        "共${dayCount(customLimit[1], customLimit[0])}天"
    }
}

/**
 * Points the wheel at the date being edited (start or end) and rewrites both labels and the hint.
 */
internal fun refreshCustomDate(
    isSelectStart: Ref.BooleanRef,
    customLimit: Array<String>,
    pvCustom: DatePickerView,
    updateCustom: (Int, Int, Int, Boolean) -> Unit,
    tvHint: TextView
) {
    val calendar = TimeUtils.getCalendar(if (isSelectStart.element) customLimit[0] else customLimit[1])
    pvCustom.resetDate(calendar)
    updateCustom(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), isSelectStart.element)
    if (customLimit[1].isNotEmpty() && isSelectStart.element) {
        val end = TimeUtils.getCalendar(customLimit[1])
        updateCustom(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), false)
    }
    refreshCustomHint(tvHint, customLimit)
}

/**
 * Start and end dates of a wish savings plan. customLimit is edited in place (index 0 the start
 * as yyyyMMdd000000, index 1 the end as yyyyMMdd235959 or "" for no end) and handed to listener on
 * confirm. With cantDateAutoCalc the end date can't be removed.
 */
internal fun startEndLayoutBinder(
    customLimit: Array<String>,
    cantDateAutoCalc: Boolean,
    context: Context,
    listener: (Array<String>) -> Unit
) = { holder: TDialogViewHolder, dialog: TDialog ->
    val pvCustom = holder.getView<DatePickerView>(R.id.pv_custom)
    val tvDateStart = holder.getView<TextView>(R.id.tv_date_start)
    val tvDateEnd = holder.getView<TextView>(R.id.tv_date_end)
    val llDateEnd = holder.getView<LinearLayout>(R.id.ll_date_end)
    val ivDeleteEndTime = holder.getView<ImageView>(R.id.iv_delete_end_time)
    val tvHint = holder.getView<TextView>(R.id.tv_hint)

    if (customLimit[0].isEmpty()) customLimit[0] = TimeUtils.getCurrentTime()
    val isSelectStart = Ref.BooleanRef().apply { element = true }
    tvDateStart.isSelected = true
    val updateCustom = UpdateCustomDate(tvDateStart, customLimit, tvDateEnd, ivDeleteEndTime, cantDateAutoCalc, tvHint)
    refreshCustomDate(isSelectStart, customLimit, pvCustom, updateCustom, tvHint)
    ivDeleteEndTime.gone(cantDateAutoCalc || customLimit[1].isEmpty())

    holder.setOnClickListener(intArrayOf(R.id.tv_date_start),
        SelectStartDateClick(isSelectStart, tvDateEnd, llDateEnd, ivDeleteEndTime, customLimit, pvCustom, updateCustom, tvHint))
    holder.setOnClickListener(intArrayOf(R.id.ll_date_end),
        SelectEndDateClick(isSelectStart, tvDateEnd, llDateEnd, tvDateStart, ivDeleteEndTime, customLimit, pvCustom, updateCustom, tvHint))
    // Removing the end leaves an open-ended plan and goes back to editing the start.
    holder.setOnClickListener(intArrayOf(R.id.iv_delete_end_time)) { view: View ->
        customLimit[1] = ""
        tvDateEnd.text = ""
        view.gone(true)
        isSelectStart.element = true
        tvDateStart.isSelected = true
        tvDateEnd.isSelected = false
        llDateEnd.isSelected = false
        refreshCustomDate(isSelectStart, customLimit, pvCustom, updateCustom, tvHint)
    }
    pvCustom.setOnSelectedListener { _, y, m, d, _ -> updateCustom(y, m, d, isSelectStart.element) }

    holder.setOnClickListener(intArrayOf(R.id.tv_cancel)) { dialog.dismiss() }
    holder.setOnClickListener(intArrayOf(R.id.tv_confirm)) {
        // Fixed-width digit strings compare in date order.
        if (customLimit[1].isNotEmpty() && customLimit[0] > customLimit[1]) {
            ToastUtils.showToast(context, EndBeforeStartMessage())
            return@setOnClickListener
        }
        listener(customLimit)
        dialog.dismiss()
    }
}
