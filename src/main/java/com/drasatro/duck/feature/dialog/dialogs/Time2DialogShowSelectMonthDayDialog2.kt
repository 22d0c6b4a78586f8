/*
 * Fills a grid with the day numbers 1 to 31 and marks the incoming date as selected. Tapping a
 * cell parses its text back to an Int, passes it to the listener and closes the dialog. The back
 * icon only closes the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.dialog.GridStartDayRVAdapter

internal class Time2DialogShowSelectMonthDayDialog2(
    private val title: String,
    private val date: String,
    private val listener: (monthDay: Int) -> Unit
) : Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        holder.setText(R.id.tv_title, title)
        val rvStart: RecyclerView = holder.getView(R.id.rv_start)
        val adapter = GridStartDayRVAdapter()
        rvStart.adapter = adapter
        // All 31 days are offered whatever the month, so the listener can receive 29, 30 or 31.
        val start = ArrayList<String>()
        for (i in 1..31) {
            start.add(i.toString())
        }
        adapter.setNewInstance(start)
        adapter.setSelected(date)
        // A tap on the cell "15" calls the listener with 15 before the dialog closes.
        adapter.setOnItemClickListener { _, _, position ->
            val string = adapter.getItem(position) as String
            listener.invoke(string.toInt())
            dialog.dismiss()
        }

        holder.setOnClickListener(intArrayOf(R.id.iv_back),
           Time2DialogShowSelectMonthDayDialog2_3(dialog))
    }
}
