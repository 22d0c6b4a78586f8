/*
 * Binds a weekday picker in which days 1 to 7 map to views that idIdentifier finds as tv_N and
 * iv_check_N. A StringBuilder shared by every click handler holds the chosen day digits in the
 * order they were picked. It is first filled from the comma-separated cycle.target. On confirm it
 * becomes the new comma-separated target, type is set to 2 and cycleCount to 1, then the listener
 * is called and the dialog dismissed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import androidx.core.view.isVisible
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.idIdentifier
import com.drasatro.duck.util.toast

/**
 * 每周, 提醒时间选择
 */
internal class RemindWeeksBinder(
    private val cycle: Cycle,
    private val listener: (Cycle) -> Unit
) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val stringBuilder = StringBuilder()
        val tvWeek = (1..7).map { index ->
            val targetView = holder.getView<View>(idIdentifier("tv_$index"))
            targetView.setOnClickListener {
                val targetCheck = holder.getView<View>(idIdentifier("iv_check_$index"))
                // The check mark toggles on its own visibility and the day on isSelected;
                // preselection sets both together, so they stay in step.
                targetCheck.visibility = if (targetCheck.isVisible) View.INVISIBLE else View.VISIBLE
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    stringBuilder.append(index)
                } else {
                    val indexString = index.toString()
                    // Each day is one digit, so removing the first match drops exactly that day;
                    // picking 3, 1, 5 and then clearing 1 leaves "35".
                    val startIndex = stringBuilder.indexOf(indexString)
                    stringBuilder.replace(startIndex, startIndex + indexString.length, "")
                }
            }
            targetView
        }
        cycle.target?.let {
            val selected = it.split(",")
            // Preselection sets the views directly instead of going through the click handlers, so
            // each day is also appended to the builder here.
            selected.forEach { item ->
                stringBuilder.append(item)
                val dayView = holder.getView<View>(idIdentifier("tv_$item"))
                dayView.isSelected = true
                val targetCheck = holder.getView<View>(idIdentifier("iv_check_$item"))
                targetCheck.visibility = View.VISIBLE
            }
        }
        holder
            .setOnClickListener(R.id.tv_confirm) {
                if (stringBuilder.isEmpty()) {
                    toast { "请至少选择一个星期" }
                    return@setOnClickListener
                }
                // Splitting on the empty string gives one piece per character plus empty pieces at
                // the ends, which the filter drops; "254" becomes "2,5,4", kept in click order and
                // not sorted.
                cycle.target = stringBuilder.split("").filter { it.isNotEmpty() }.joinToString(",")
                cycle.type = 2
                cycle.cycleCount = 1
                listener(cycle)
                dialog.dismiss()
            }
    }
}
