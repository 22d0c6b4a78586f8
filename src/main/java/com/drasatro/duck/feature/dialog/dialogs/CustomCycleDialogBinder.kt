/*
 * Binds the custom-cycle dialog. It fills a 1–100 count wheel and a type wheel, positions both
 * from the incoming Cycle, and preselects its weekdays. The weekday list and the index holder are
 * shared with the type and confirm listeners, so all of them see the same state. The layout swaps
 * between two constraint sets depending on whether the second type is chosen.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.idIdentifier
import com.drasatro.duck.widget.wheelview.TextWheelView
import kotlin.jvm.internal.Ref

internal class CustomCycleDialogBinder(
    private val cycle: Cycle,
    private val context: Context,
    private val confirmListener: ((Cycle) -> Unit)?,
) : Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val root = holder.getView<ConstraintLayout>(R.id.container_custom)
        val wheelCount = holder.getView<TextWheelView>(R.id.wheel_count)
        val wheelType = holder.getView<TextWheelView>(R.id.wheel_type)
        // Snapshot of the inflated constraints, taken before switchIndex may apply the other set,
        // so the original layout can be restored later.
        val set2 = ConstraintSet().apply { clone(root) }
        val set1 = ConstraintSet().apply { clone(context, R.layout.dialog_cycle_custom_set) }
        val weekList = (1..7).map { i ->
            holder.getView<View>(idIdentifier("tv_week_$i"))
        }
        // Shared layout state; it starts at 0, which matches the inflated layout still on screen.
        val index = Ref.IntRef()
        val selectWeeks = mutableListOf<String>()
        val counts = (1..100).map { it.toString() }
        wheelCount.setData(counts.toMutableList())
        val types = mutableListOf("天", "周", "月", "年")
        wheelType.setData(types)
        // Cycle stores one-based values: a count of 3 scrolls to position 2, and the confirm
        // listener adds the 1 back.
        wheelCount.scrollToPosition(cycle.cycleCount - 1)
        wheelType.scrollToPosition(cycle.type - 1)
        switchIndex(index, root, set1, set2, if (cycle.type == 2) 0 else 1)
        TLog.e("logcat", "cycle.target：" + cycle.target)
        // Empty pieces are skipped, so an empty target selects nothing; "1,3" selects two views
        // and seeds selectWeeks, so confirming without changes keeps them.
        cycle.target?.split(",")?.forEach {
            if (it.isNotEmpty()) {
                holder.getView<View>(idIdentifier("tv_week_$it")).isSelected = true
                selectWeeks.add(it)
            }
        }
        wheelType.setOnSelectedListener(CustomCycleTypeListener(index, root, set1, set2))
        weekList.forEachIndexed { index, view ->
            val number = (index + 1).toString()
            view.setOnClickListener {
                if (selectWeeks.contains(number)) selectWeeks.remove(number) else selectWeeks.add(number)
                view.isSelected = !view.isSelected
            }
        }
        holder.setOnClickListener(R.id.tv_sure, CustomCycleConfirmListener(wheelType, cycle, wheelCount, selectWeeks,
            confirmListener, dialog))
    }

    companion object {
        // index.element tracks which constraint set is applied: 0 -> set1, 1 -> set2
        fun switchIndex(
            index: Ref.IntRef,
            root: ConstraintLayout,
            set2: ConstraintSet,
            set1: ConstraintSet,
            i: Int,
        ) {
            // An equal request is a no-op and runs no transition; otherwise, with only two states,
            // the next set is picked from the current index rather than from i.
            if (i == index.element) return
            // The transition must begin before applyTo so that the constraint change animates over
            // 100 ms.
            TransitionManager.beginDelayedTransition(root, AutoTransition().apply {
                duration = 100L
            })
            if (index.element == 0) {
                set2.applyTo(root)
                index.element = 1
            } else {
                set1.applyTo(root)
                index.element = 0
            }
        }

    }

}
