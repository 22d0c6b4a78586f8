/*
 * Stores the picked date string on the bill as its UTC creation date and shows the same date in
 * month-day format.
 */
package com.drasatro.duck.feature.bill.edit

import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.utc

internal class DateSelectListener(private val activity: BillEditActivity2) : (String) -> Unit {
    override fun invoke(date: String) {
        activity.bill.createDate = date.utc()
        // The label is formatted from the original string, not from the UTC value stored on the
        // bill.
        activity.findViewById<TextView>(R.id.tv_date).text = date.formatTime(TimeUtils.getMonthDayFormat())
    }
}
