/*
 * Binds the reminder cycle dialog with three fixed rows and one custom row. It highlights the row
 * matching the reminder's current cycle. It gives each fixed row a listener that writes its own
 * cycle value, and gives the custom row a listener that opens the nested weekday picker. Every
 * listener shares the same reminder, callback and dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.util.color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint

internal class RemindCycleDialogBinder(
    private val remind: Remind,
    private val listener: () -> Unit,
    private val context: Context,
) : Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        holder.getView<View>(R.id.container_custom)
        val tv_1 = holder.getView<TextView>(R.id.tv_1)
        val tv_2 = holder.getView<TextView>(R.id.tv_2)
        val tv_3 = holder.getView<TextView>(R.id.tv_3)
        val tv_custom = holder.getView<TextView>(R.id.tv_custom)
        val iv_1 = holder.getView<ImageView>(R.id.iv_1)
        val iv_2 = holder.getView<ImageView>(R.id.iv_2)
        val iv_3 = holder.getView<ImageView>(R.id.iv_3)
        val iv_custom = holder.getView<ImageView>(R.id.iv_custom)
        val iv_custom_selected = holder.getView<ImageView>(R.id.iv_custom_selected)
        // Subtracting 1 maps cycle values 1–3 to the fixed rows 0–2; value 4, or any other value
        // (for example 0, giving -1), falls into the custom branch.
        onItemClick(tv_1, iv_1, tv_2, iv_2, tv_3, iv_3, iv_custom, tv_custom, remind, iv_custom_selected,
            remind.cycle - 1)
        holder.setOnClickListener(R.id.tv_1, RemindCycleOneClickListener(remind, listener, dialog))
        holder.setOnClickListener(R.id.tv_2, RemindCycleTwoClickListener(remind, listener, dialog))
        holder.setOnClickListener(R.id.tv_3, RemindCycleThreeClickListener(remind, listener, dialog))
        // The outer dialog is passed down so that the nested picker's result listener can dismiss
        // it after a pick.
        holder.setOnClickListener(R.id.container_custom,
            RemindCustomCycleClickListener(context, remind, listener, dialog))

    }

    companion object {
        private fun onItemClick(
            tv_1: TextView,
            iv_1: ImageView,
            tv_2: TextView,
            iv_2: ImageView,
            tv_3: TextView,
            iv_3: ImageView,
            iv_custom: ImageView,
            tv_custom: TextView,
            remind: Remind,
            iv_custom_selected: ImageView,
            i: Int,
        ) {
            val pair = when (i) {
                0 -> tv_1 to iv_1
                1 -> tv_2 to iv_2
                2 -> tv_3 to iv_3
                else -> {
                    iv_custom.invisible(false)
                    tv_custom.text = CycleCalcHelper.getCycleString(remind)
                    iv_custom.drawable.tint(color(R.color.yellow_FFC200))
                    tv_custom to iv_custom_selected
                }
            }
            // Every row is reset and all four indicators get invisible(true) before the chosen
            // pair is revealed, so exactly one row ends up selected.
            tv_1.isSelected = false
            tv_2.isSelected = false
            tv_3.isSelected = false
            tv_custom.isSelected = false
            listOf(iv_1, iv_2, iv_3, iv_custom_selected).forEach { it.invisible(true) }
            pair.second.invisible(false)
            pair.first.isSelected = true
        }
    }

}
