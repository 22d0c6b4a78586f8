/*
 * Reacts to a chosen calendar filter string. For VIP users it saves the string under an appendGuid
 * key and stores it in the static DuckMonthView2.FILTER_CALENDAR. It then redraws the calendar and
 * sets the state of the filter icon and the repay panel. Other users get
 * calendarFragment.showLayer instead. Every lookup goes through view!!, so it must only be called
 * while the fragment's view exists.
 */
package com.drasatro.duck.feature.calendar

import android.widget.ImageView
import android.widget.LinearLayout
import com.drasatro.duck.R
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.widget.calendar.DuckMonthView2
import com.haibin.calendarview.CalendarView

internal class CalendarFilterSelectionListener(
    private val calendarFragment: CalendarFragment,
) : (String) -> Unit {
    override fun invoke(it: String) {
        val calendarFragment = calendarFragment
        if (VIPHelper.isVIP()) {
            MMKVUtil.put(appendGuid("calendar_filter"), it)
            TLog.e("logcat", "showCalendarFilterDialog:" + it)
            calendarFragment.reloadSchemeByMonth(calendarFragment.view!!.findViewById<CalendarView>(R.id.calendarView).currentMonthCalendars)
            DuckMonthView2.FILTER_CALENDAR = it
            calendarFragment.view!!.findViewById<CalendarView>(R.id.calendarView).update()
            // The icon is selected whenever the stored filter is non-empty.
            calendarFragment.view!!.findViewById<ImageView>(R.id.iv_filter).isSelected = DuckMonthView2.FILTER_CALENDAR.isNotEmpty()
            val selectedCalendar = calendarFragment.view!!.findViewById<CalendarView>(R.id.calendarView).selectedCalendar
            if (calendarFragment.view!!.findViewById<LinearLayout>(R.id.ll_repay) != null) {
                // The panel shows only when three things hold: the selected day has a repayMap
                // entry, isOpenCapital() is true, and the filter contains the character 3
                // anywhere. So "1,3" shows the panel and "1,2" hides it.
                if (calendarFragment.repayMap[selectedCalendar.toString()] != null && isOpenCapital() && it.contains("3")) {
                    val llRepay: LinearLayout = calendarFragment.view!!.findViewById(R.id.ll_repay)
                    llRepay.gone(false)
                } else {
                    val llRepay: LinearLayout = calendarFragment.view!!.findViewById(R.id.ll_repay)
                    llRepay.gone(true)
                }
            }
        } else {
            calendarFragment.showLayer(type = it)
        }
    }
}
