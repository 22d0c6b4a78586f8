/*
 * Runs a transparent activity, started from a 4x4 home-screen widget, that lets the user change
 * the widget's stored month or its calendar content filter. The intent carries the widget id and a
 * type. loadData loads the widget row and its book and splits the row's data into a date and a
 * filter. It then opens the matching dialog, saves the changed data through WidgetDBHelper, sends
 * the widget refresh action and finishes.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import android.content.Context
import android.content.Intent
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.toast
import java.util.Calendar

class Basic4x4DialogActivity : BaseActivity2() {
    companion object {
        fun getWidgetIntent(context: Context, widgetId: Int, type: Int): Intent {
            return Intent(context, Basic4x4DialogActivity::class.java).apply {
                // NEW_TASK lets the activity start from a non-activity context such as a widget
                // click.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                putExtra("widgetId", widgetId)
                putExtra("type", type)
            }
        }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_transparent

    override fun loadData() {
        val widgetId = intent.getIntExtra("widgetId", 0)
        // Type 1 (the default) opens the year-month picker and 2 opens the filter dialog.
        val type = intent.getIntExtra("type", 1)
        val widgetBean = WidgetDBHelper.query(widgetId)
        if (widgetBean == null) {
            toast { "小部件是空的" }
            finish()
            return
        }
        val book = BookDBHelper.queryByIdFilterDelete(widgetBean.bookId)
        if (book == null) {
            toast { "账本是空的" }
            finish()
            return
        }
        // Widget data is stored as "<date>#<filter>"
        val widgetData = widgetBean.data
        val parts = widgetData.split("#")
        val dateStr = parts[0]
        val contentFilter = parts[1]

        when (type) {
            1 -> {
                Time2Dialog.showYearMonthDialog(
                    this,
                    dayMin(widgetBean.data),
                    book.startDay,
                    { finish() }
                ) { y, m, _ ->
                    val nowCalendar = Calendar.getInstance().also {
                        it.set(Calendar.YEAR, y)
                        // The picker's month is 1-based, so a pick of 3 becomes Calendar.MONTH 2.
                        it.set(Calendar.MONTH, m - 1)
                        // The day comes from the book's start day, not from the day of the month
                        // shown.
                        it.set(Calendar.DAY_OF_MONTH, book.startDay)
                    }
                    // Only the date part is replaced, and the current filter is kept after the
                    // "#".
                    widgetBean.data = TimeUtils.getCalendarFormat().format(nowCalendar.time) + "#" + contentFilter
                    WidgetDBHelper.update(widgetBean)
                    WidgetManager.refresh(widgetId, "com.drasatro.duck.action.BASIC_4X4_UPDATE")
                    finish()
                }
            }

            2 -> {
                Book2Dialog.showCalendarFilterDialog(
                    this, contentFilter, "widget_calendar_show", {
                        // This callback saves whatever data the filter callback last set.
                        WidgetDBHelper.update(widgetBean)
                        WidgetManager.refresh(widgetId, "com.drasatro.duck.action.BASIC_4X4_UPDATE")
                        finish()
                    }, { filter ->
                        if (VIPHelper.isVIP()) {
                            // The new filter is only held in memory here and is written when the
                            // dialog's other callback runs.
                            widgetBean.data = dateStr + "#" + filter
                        } else {
                            VIPIntroSingleActivity.start(this, 18)
                            finish()
                        }
                    }
                )
            }
        }
    }
}
