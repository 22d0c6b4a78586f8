/*
 * Takes a date string, stores its utc() conversion as the bill's createDate, and shows the date in
 * month-day format in the tv_date view.
 */
package com.drasatro.duck.feature.bill.edit

import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.utc

class DateChangeListener(
    private val activity: BillEditActivity3
) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.bill.createDate = it.utc()
        // The shown text is formatted from the raw input string, not from the converted
        // createDate.
        activity.findViewById<TextView>(R.id.tv_date).text = it.formatTime(TimeUtils.getMonthDayFormat())
    }
}
