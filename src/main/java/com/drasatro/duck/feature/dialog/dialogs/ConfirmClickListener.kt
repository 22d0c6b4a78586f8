/*
 * Handles the confirm button of a two-page dialog whose state sits in shared Ref boxes, so values
 * written by the picker listeners and tab clicks are read here at click time. On page 1 it checks
 * the dates, copies cycle, dates and cycleJson into cycleBill, calls the listener and dismisses
 * the dialog. On any other page it calls switchIndex with 1 instead.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import kotlin.jvm.internal.Ref

/**
 * 确认按钮监听
 */
internal class ConfirmClickListener(
    private val index: Ref.IntRef,
    private val changeUpdateStartDate: Ref.BooleanRef,
    private val startDate: Ref.ObjectRef<String?>,
    private val endDate: Ref.ObjectRef<String?>,
    private val cycleBill: CycleBill,
    private val cycle: Ref.IntRef,
    private val cycleJson: Ref.ObjectRef<String>,
    private val listener: () -> Unit,
    private val dialog: TDialog,
    private val root: ConstraintLayout,
    private val tab1: TextView,
    private val tab2: TextView,
    private val tvConfirm: TextView,
    private val ivArrow: ImageView,
    private val set2: ConstraintSet,
    private val set1: ConstraintSet
) : (View) -> Unit {

    override fun invoke(view: View) {
        if (index.element == 1) {
            // The future-date check runs only when changeUpdateStartDate is set, and startDate
            // must be non-null on this page or the !! throws.
            if (changeUpdateStartDate.element && startDate.element!!.dayMin() < curTime().dayMin()) {
                toast { "起始日请选择未来日期" }
                return
            }
            // A null or empty end date skips this check; otherwise the two values are compared as
            // strings.
            if (!endDate.element.isNullOrEmpty() && endDate.element!! < startDate.element!!) {
                toast { "结束时间不能小于起始时间" }
                return
            }
            cycleBill.cycle = cycle.element
            cycleBill.startDate = startDate.element!!.utc()
            // A null or empty end date is stored as null instead of being converted.
            cycleBill.endDate = endDate.element?.takeIf { it.isNotEmpty() }?.utc()
            cycleBill.cycleJson = cycleJson.element
            // The listener runs after every cycleBill field is written, so it sees the new values,
            // and before the dialog closes.
            listener()
            dialog.dismiss()
        } else {
            switchIndex(
                index,
                root,
                changeUpdateStartDate,
                startDate,
                endDate,
                tab1,
                tab2,
                tvConfirm,
                ivArrow,
                set2,
                set1,
                1
            )
        }
    }
}
