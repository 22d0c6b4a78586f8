/*
 * Applies a picked date string to a punch part. The string is converted with utc() before it is
 * stored, while the label shows it in slash year-month-day form.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.helper.db.WishPartDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.utc

class PunchDialogDateSelected(private val partBean: WishPartBean, private val tvPunchDate: TextView) :
    (String) -> Unit {
    override fun invoke(it: String) {
        partBean.dateTime = it.utc()
        //修改已经记账的时间
        tvPunchDate.text = it.formatTime(TimeUtils.getSlashYearMonthDayFormat())
        // The save comes last, so the stored row includes the new dateTime.
        WishPartDBHelper.save(partBean)
    }

}
