/*
 * Binds a date-range dialog in which one DatePickerView edits either the start or the end bound,
 * depending on which label is selected. A single Ref.BooleanRef records the bound being edited and
 * is shared by refresh, the two label click handlers and the picker listener. Every pick goes
 * through updateCustom, which rewrites the matching label and writes back into customLimit in
 * place. On confirm, the code checks both bounds and passes a day count plus that same array to
 * the listener.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.ToastUtils
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.lpad
import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class CustomDateDialogBinder(
    private val title: String,
    private val customLimit: Array<String>,
    private val context: Context,
    private val listener: (Int, Array<String>) -> Unit,

    ) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {

        val pvCustom = holder.getView<DatePickerView>(R.id.pv_custom)
        val tvDateStart = holder.getView<TextView>(R.id.tv_date_start)
        val tvDateEnd = holder.getView<TextView>(R.id.tv_date_end)

        tvDateStart.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        tvDateStart.background = SkinManager.selector_round_border_gray_yellow()
        tvDateEnd.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        tvDateEnd.background = SkinManager.selector_round_border_gray_yellow()
        holder.setText(R.id.tv_title, title)

        // Boxed so the local function, refresh and the handlers created below all read and flip
        // one shared flag; it starts on the start bound.
        val isSelectStart = Ref.BooleanRef().apply { element = true }

        tvDateStart.isSelected = true

        val calendar = TimeUtils.getCalendar(
            if (isSelectStart.element) customLimit[0]
            else customLimit[1]
        )
        // The flag was just set to true, so the picker opens on customLimit[0].
        pvCustom.resetDate(calendar)

        // The start bound is stored as its digits plus 000000 and the end bound as its digits plus
        // 235959, so the range covers whole days.
        fun updateCustom(y: Int, m: Int, d: Int, isSelectStart: Boolean) {
            val date = "$y/${m.lpad()}/${d.lpad()}"
            if (isSelectStart) {
                tvDateStart.text = date
                customLimit[0] = "$y${m.lpad()}${d.lpad()}000000"
            } else {
                tvDateEnd.text = date
                customLimit[1] = "$y${m.lpad()}${d.lpad()}235959"
            }
        }

        // Fills the labels from the existing bounds before any user input.
        refresh(isSelectStart, customLimit, pvCustom, ::updateCustom)

        holder.setOnClickListener(R.id.tv_date_start, CustomDateStartSelector(isSelectStart, tvDateEnd, customLimit, pvCustom, ::updateCustom))
        holder.setOnClickListener(R.id.tv_date_end, CustomDateEndSelector(isSelectStart, tvDateStart, customLimit, pvCustom, ::updateCustom))
        pvCustom.setOnSelectedListener(DatePickedListener(::updateCustom, isSelectStart))

        holder.setOnClickListener(R.id.tv_confirm) {
            if (customLimit[0].isEmpty()) {
                ToastUtils.showToast(context, "请选择开始时间")
                return@setOnClickListener
            }
            if (customLimit[1].isEmpty()) {
                ToastUtils.showToast(context, "请选择结束时间")
                return@setOnClickListener
            }
            // This compares strings, which orders correctly only while lpad gives fixed-width
            // fields. A single-day range passes, because "…000000" sorts below "…235959".
            if (customLimit[0] > customLimit[1]) {
                ToastUtils.showToast(context, "结束日期需要大于等于起始日期")
                return@setOnClickListener
            }

            // The listener receives the customLimit instance that was mutated above, not a copy.
            listener(dayCount(customLimit[1], customLimit[0]), customLimit)
            dialog.dismiss()
        }
    }

}

/**
 * Moves the picker to whichever bound is being edited. It rewrites the start label only while the
 * start bound is active. It fills the end label whenever an end value exists and leaves it alone
 * when customLimit[1] is empty.
 */
internal fun refresh(
    isSelectStart: Ref.BooleanRef,
    customLimit: Array<String>,
    pvCustom: DatePickerView,
    updateCustom: (Int, Int, Int, Boolean) -> Unit
) {
    val calendar = TimeUtils.getCalendar(
        if (isSelectStart.element) customLimit[0]
        else customLimit[1]
    )
    pvCustom.resetDate(calendar)
    if (isSelectStart.element) {
        // Calendar months are zero-based, hence the +1.
        updateCustom(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), true)
    }
    if (customLimit[1].isNotEmpty()) {
        val end = TimeUtils.getCalendar(customLimit[1])
        updateCustom(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), false)
    }
}
