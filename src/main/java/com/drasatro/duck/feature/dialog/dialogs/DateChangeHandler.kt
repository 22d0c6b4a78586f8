/*
 * Stores a newly picked date string in the shared ref, so that later confirm or OK actions report
 * it, and shows that date in slash year/month/day format.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import kotlin.jvm.internal.Ref

class DateChangeHandler(private val date: Ref.ObjectRef<String>, private val tvDate: TextView) : (String) -> Unit {
    override fun invoke(it: String) {
        date.element = it
        tvDate.text = formatTime(date.element!!, TimeUtils.getSlashYearMonthDayFormat())
    }
}
