/*
 * Binds a two-step dialog for setting a cycle bill's start date, end date and repeat rule. invoke
 * copies the bill into mutable Ref holders and wires the pickers so that the current label
 * receives picked values through setDateTime. It hands the same holders to the tab and confirm
 * handlers. switchIndex moves between the steps by applying one of two ConstraintSets, and checks
 * the dates before leaving step one.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import kotlin.jvm.internal.Ref
import com.drasatro.duck.R
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.local
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.RepeatTypeView
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar

/**
 * Implemented as a function of holder and dialog so it can serve as the dialog's view binder;
 * listener is only forwarded to ConfirmClickListener.
 */
internal class CycleBillTimeCovert(
    private val cycleBill: CycleBill,
    private val context: Context,
    private val listener: () -> Unit
) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        UMUtils.onEvent("cycle_create_repeat")
        // When false, the time picker is hidden and dates are displayed without a time part.
        val hasTime = PCUtils.getPreciseTime()

        // update starts true and turns false only when the bill already has a start date.
        // switchIndex checks the start against today only while it is true, and tapping the start
        // label turns it back on.
        val update = Ref.BooleanRef().apply { element = true }
        val startDate = Ref.ObjectRef<String?>()
        // An empty or null start is kept as is; a stored one is passed through local() first.
        startDate.element = if (cycleBill.startDate.isNullOrEmpty()) cycleBill.startDate
        else {
            update.element = false
            cycleBill.startDate?.local()
        }

        val endDate = Ref.ObjectRef<String?>()
        endDate.element = if (cycleBill.endDate.isNullOrEmpty()) cycleBill.endDate
        else cycleBill.endDate?.local()

        // A cycle of 0 is held here as 1, while cycleBill.cycle itself still decides below which
        // label gets focus.
        val cycle = Ref.IntRef().apply { element = if (cycleBill.cycle == 0) 1 else cycleBill.cycle }
        val cycleJson = Ref.ObjectRef<String>().apply { element = cycleBill.cycleJson }
        // index is the current step: 0 for dates, 1 for repeat options. Only switchIndex changes
        // it.
        val index = Ref.IntRef()

        val cl = holder.getView<ConstraintLayout>(R.id.cl_root)
        val dateView = holder.getView<DatePickerView>(R.id.date_view)
        val timeView = holder.getView<TimePickerView>(R.id.time_view)
        val repeatTypeView = holder.getView<RepeatTypeView>(R.id.repeat_type_view)
        val tvStartTime = holder.getView<TextView>(R.id.tv_start_time)
        val tvEndTime = holder.getView<TextView>(R.id.tv_end_time)
        val llEndTime = holder.getView<LinearLayout>(R.id.ll_end_time)
        val ivDeleteEndTime = holder.getView<ImageView>(R.id.iv_delete_end_time)
        val tvStepNext = holder.getView<TextView>(R.id.tv_step_next)
        val tvRepeat = holder.getView<TextView>(R.id.tv_repeat)
        val ivAnchor = holder.getView<ImageView>(R.id.iv_anchor)
        val tvStepConfirm = holder.getView<TextView>(R.id.tv_step_confirm)

        // stepOneCS copies the constraints as inflated, before any change; stepTwoCS comes from
        // the dialog_cycle_time_set layout.
        val stepOneCS = ConstraintSet().apply { clone(cl) }
        val stepTwoCS = ConstraintSet().apply { clone(context, R.layout.dialog_cycle_time_set) }

        tvStartTime.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        tvStartTime.background = SkinManager.selector_round_border_gray_yellow()

        tvEndTime.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        llEndTime.background = SkinManager.selector_round_border_gray_yellow()

        fun resetDate(calendar: Calendar) {
            dateView.resetDate(calendar)
            timeView.resetDate(calendar)
        }

        // With no start date the dialog begins at the current time, and setDateTime writes that
        // value into startDate.
        val date = startDate.element?.takeIf { it.isNotEmpty() } ?: curTime()
        setDateTime(tvStartTime, startDate, repeatTypeView, endDate, ivDeleteEndTime, hasTime, tvStartTime, date)
        tvStartTime.isSelected = true

        ivDeleteEndTime.drawable.tint(SkinManager.textLevel6())
        ivDeleteEndTime.gone(endDate.element)

        // Showing an existing end date also stores it again and reveals the delete icon.
        if (endDate.element.isNullOrEmpty().not()) {
            setDateTime(tvStartTime, startDate, repeatTypeView, endDate, ivDeleteEndTime, hasTime, tvEndTime, endDate.element!!)
        }

        timeView.gone(!hasTime)
        val curTextView = Ref.ObjectRef<TextView>().apply { element = tvStartTime }
        repeatTypeView.setCycle(cycleBill)

        // A new cycle (0) opens on the start label with the pickers at the start date. An existing
        // one opens on the end label, and the pickers move only if an end date exists.
        if (cycleBill.cycle == 0) {
            curTextView.element = tvStartTime
            resetDate(date.calendar())
        } else {
            curTextView.element = tvEndTime
            ivDeleteEndTime.drawable.tint(SkinManager.colorThemeLight())
            llEndTime.isSelected = true
            tvEndTime.isSelected = true
            tvStartTime.isSelected = false
            if (!endDate.element.isNullOrEmpty()) {
                resetDate(endDate.element!!.calendar())
            }
        }

        // Tapping start re-enables the today check and points the pickers back at the start value.
        tvStartTime.setOnClickListener {
            update.element = true
            ivDeleteEndTime.drawable.tint(SkinManager.textLevel6())
            curTextView.element = tvStartTime
            val time = startDate.element ?: curTime()
            resetDate(time.calendar())
            setDateTime(tvStartTime, startDate, repeatTypeView, endDate, ivDeleteEndTime, hasTime, tvStartTime, time)
            it.isSelected = true
            tvEndTime.isSelected = false
            llEndTime.isSelected = false
        }

        llEndTime.setOnClickListener {
            ivDeleteEndTime.drawable.tint(SkinManager.colorThemeLight())
            curTextView.element = tvEndTime
            // With no end date, the end label begins at the current time.
            val time = if (endDate.element.isNullOrEmpty()) curTime() else endDate.element!!
            resetDate(time.calendar())
            setDateTime(tvStartTime, startDate, repeatTypeView, endDate, ivDeleteEndTime, hasTime, tvEndTime, time)
            it.isSelected = true
            tvEndTime.isSelected = true
            tvStartTime.isSelected = false
        }

        // A null endDate is how the no-end case is stored; switchIndex then skips the
        // end-before-start check.
        ivDeleteEndTime.setOnClickListener {
            endDate.element = null
            tvEndTime.text = "永不结束"
            it.gone(true)
        }

        // This joins the picked date with the time picker's current time, in the storage form.
        dateView.selectedListener = DatePickedListener(timeView, curTextView, tvStartTime, startDate, repeatTypeView, endDate, ivDeleteEndTime, hasTime)

        // The picked hour and minute join the date picker's current date.
        timeView.selectedListener = TimePickedListener(dateView, curTextView, tvStartTime, startDate, repeatTypeView, endDate, ivDeleteEndTime, hasTime)

        // The confirm button and both tabs share the same holders, so they see the dates picked in
        // step one.
        holder.setOnClickListener(R.id.tv_step_confirm, ConfirmClickListener(index, update, startDate, endDate, cycleBill, cycle, cycleJson, listener, dialog, cl, tvStepNext, tvRepeat, tvStepConfirm, ivAnchor, stepTwoCS, stepOneCS))

        holder.setOnClickListener(R.id.tv_step_next, SwitchTab1Click(index, cl, update, startDate, endDate, tvStepNext, tvRepeat, tvStepConfirm, ivAnchor, stepTwoCS, stepOneCS))

        holder.setOnClickListener(R.id.tv_repeat, SwitchTab2Click(index, cl, update, startDate, endDate, tvStepNext, tvRepeat, tvStepConfirm, ivAnchor, stepTwoCS, stepOneCS))

        // beginDelayedTransition is called before the handler so that the layout changes the
        // handler makes are animated.
        repeatTypeView.itemClickListener = { type ->
            TransitionManager.beginDelayedTransition(cl)
            CycleOptionHandler(cycle, cl, context, cycleJson, repeatTypeView).invoke(type)
        }
    }

}

/**
 * Picks the holder by view identity: the start label also updates repeatTypeView's start date, and
 * the end label also shows the delete icon. For example, with hasTime false the value is displayed
 * in slash year-month-day form only.
 */
internal fun setDateTime(
    tvStartTime: TextView,
    startDate: Ref.ObjectRef<String?>,
    repeatTypeView: RepeatTypeView,
    endDate: Ref.ObjectRef<String?>,
    ivDeleteEndTime: ImageView,
    hasTime: Boolean,
    view: TextView,
    value: String
) {
    if (view == tvStartTime) {
        startDate.element = value
        repeatTypeView.setStartDate(value)
    } else {
        endDate.element = value
        ivDeleteEndTime.gone(false)
    }
    view.text = TimeUtils.format(
        value,
        if (hasTime) TimeUtils.getSlashYearMonthDayTimeFormat() else TimeUtils.getSlashYearMonthDayFormat()
    )
}

/**
 * Always toggles to the other step; i only serves to skip the call when it equals the current
 * index. For example, index 0 and i 1 validate the dates, restyle the tabs, apply stepTwoCS and
 * set index to 1.
 */
internal fun switchIndex(
    index: Ref.IntRef,
    cl: ConstraintLayout,
    update: Ref.BooleanRef,
    startDate: Ref.ObjectRef<String?>,
    endDate: Ref.ObjectRef<String?>,
    tvStepNext: TextView,
    tvRepeat: TextView,
    tvStepConfirm: TextView,
    ivAnchor: ImageView,
    stepTwoCS: ConstraintSet,
    stepOneCS: ConstraintSet,
    i: Int
) {
    if (i == index.element) return
    val transition = AutoTransition().apply { duration = 100 }
    TransitionManager.beginDelayedTransition(cl, transition)
    val position: Int
    if (index.element == 0) {
        position = 1
        // A failed check shows a toast and returns before any restyling, so index and constraints
        // stay unchanged.
        if (update.element && dayMin(startDate.element!!) < dayMin(curTime())) {
            toast { "计划开始时间需晚于今天" }
            return
        }
        // End and start are compared as strings, and only when an end date is set.
        if (endDate.element.isNullOrEmpty().not() && endDate.element!! < startDate.element!!) {
            toast { "计划结束时间需晚于开始时间" }
            return
        }
        tvStepNext.setTextColor(SkinManager.textLevel6())
        tvRepeat.setTextColor(SkinManager.textLevel1())
        tvStepNext.setTypeface(Typeface.DEFAULT)
        tvRepeat.setTypeface(Typeface.DEFAULT_BOLD)
        tvStepConfirm.text = "完成"
        ivAnchor.setImageResource(R.mipmap.ic_arrow_half_right_yellow)
        ivAnchor.drawable.tint(SkinManager.colorThemeLight())
        stepTwoCS.applyTo(cl)
    } else {
        position = 0
        tvStepNext.setTextColor(SkinManager.textLevel1())
        tvRepeat.setTextColor(SkinManager.textLevel6())
        tvStepNext.setTypeface(Typeface.DEFAULT_BOLD)
        tvRepeat.setTypeface(Typeface.DEFAULT)
        tvStepConfirm.text = "下一步"
        ivAnchor.setImageResource(R.mipmap.ic_arrow_half_right)
        ivAnchor.drawable.tint(SkinManager.textLevel8())
        stepOneCS.applyTo(cl)
    }
    index.element = position
}
