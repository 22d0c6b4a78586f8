/*
 * Renders one expense-chart home-screen widget from its stored settings. Each refresh reads the
 * widget's record and checks it in a fixed order: a record exists, it belongs to the current user,
 * the user has membership or the "appWidget" function, and the book still exists. Any failure
 * shows only the error view. Otherwise ChartDrawerHelper supplies the totals and the bitmap, and
 * click intents are attached. Every path ends with super.refresh(intent).
 */
package com.drasatro.duck.feature.widget.basic.chart

import android.content.Context
import android.content.Intent

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.base.BaseRemoteView
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.string

class BasicChartRemoteView(context: Context, widgetId: Int) :
        BaseRemoteView(context, widgetId, R.layout.app_widget_chart_bar) {

    override fun refresh(intent: Intent?) {
        TLog.e("logcat", "appchart@remote-refresh")
        val bean = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().getUser()
        // Membership can also come from the user's function list; a null list counts as false
        // here.
        val local = user.vipFunction?.contains("appWidget") == true

        // The error view is hidden first, so a widget that failed before clears it once every
        // check passes.
        gone(R.id.error)
        if (bean == null) {
            visible(R.id.error)
            super.refresh(intent)
            return
        }

        if (bean.guid != user.guid) {
            visible(R.id.error)
            super.refresh(intent)
            return
        }

        if (!VIPHelper.isVIP() && !local) {
            visible(R.id.error)
            super.refresh(intent)
            return
        }

        // A book that can no longer be found for this user shows the error instead of an empty
        // chart.
        if (BookDBHelper2.queryUserBookById(bean.bookId) == null) {
            visible(R.id.error)
            super.refresh(intent)
            return
        }

        // Holds one expense total per day or per month, in sorted key order, for the period that
        // bean.data selects.
        val data = ChartDrawerHelper.generatePoints(bean)

        val textColor = bean.textColor.hex2Color()
        val backgroundColor = bean.backgroundColor.hex2Color()
        setTint(R.id.button, textColor)
        setTint(R.id.book_widget_logo, backgroundColor)
        setText(R.id.tv_count, string(data.sum()))
        // The caption follows the same period code as generatePoints: "0" is the week, "1" the
        // month, and any other value the year.
        setText(R.id.date, when (bean.data) {
            "0" -> "本周支出"
            "1" -> "本月支出"
            else -> "今年支出"
        })
        setTextColor(R.id.tv_count, PCUtils.getEColor())
        // Widget type 8 draws columns; every other type draws the smoothed line.
        if (bean.widgetType == 8) {
            setImageViewBitmap(R.id.iv_chart, ChartDrawerHelper.getBarChartBitmap(data, textColor))
        } else {
            setImageViewBitmap(R.id.iv_chart, ChartDrawerHelper.getLineChartBitmap(data, textColor))
        }

        // 账本id
        val bookId = bean.bookId
        // The button opens bill entry in this book, the duck icon reopens this widget's
        // configuration, and the logo opens the main screen.
        setOnClickIntent(R.id.button, BillEditActivity2.getClickPendingIntent(context, bookId))
        setOnClickIntent(R.id.iv_duck, BasicChartConfigActivity.getClickPendingIntent(context, widgetId))
        setOnClickIntent(R.id.book_widget_logo, MainActivity.getClickPendingIntent(context))
        super.refresh(intent)
    }

}
