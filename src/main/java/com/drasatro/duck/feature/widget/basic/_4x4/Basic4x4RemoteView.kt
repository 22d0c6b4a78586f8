/*
 * Builds the 4x4 month-calendar widget's views. refresh checks four things before drawing: the
 * widget's stored record, the signed-in user, the widget entitlement and the book. If any check
 * fails it shows the error panel. Otherwise it fills in the header, colours, grid adapter and
 * click targets. The stored data string "month#status" chooses the shown month, and a "date" extra
 * on the incoming intent replaces that month and is saved first. The grid cells come from
 * Basic4x4Service through setRemoteAdapter. super.refresh runs on every path, including the early
 * return.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.widget.base.BaseRemoteView
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.support33

class Basic4x4RemoteView(context: Context, widgetId: Int) : BaseRemoteView(context, widgetId, R.layout.app_widget_4x4) {
    companion object {
        var randomNumber = 0
    }

    override fun refresh(intent: Intent?) {
        val widgetBean = WidgetDBHelper.query(widgetId)

        // True only when the user's vipFunction contains "appWidget"; a null vipFunction yields
        // false.
        val vipNonipFlag = UserHelper.getInstance().user.vipFunction?.contains("appWidget") == true
        // An error is any of these: no stored record, a record saved under a different user guid,
        // neither VIP nor the appWidget function, or a book id that no longer resolves.
        val error = widgetBean == null || widgetBean.guid != UserHelper.getInstance().user.guid || (!VIPHelper.isVIP() && !vipNonipFlag) || BookDBHelper2.queryUserBookById(widgetBean.bookId) == null


        if (!error) {
            gone(R.id.rl_error)
            visible(R.id.iv_loading)
            // Deleted books are filtered out, so a book deleted after setup lands in the early
            // return below with iv_loading left visible.
            val book = widgetBean!!.bookId?.let { BookDBHelper.queryByIdFilterDelete(it) }

            TLog.e("logcat", "app4x4@remote-refresh :${book} -->${widgetBean.widgetId}" + "  date:${intent?.getStringExtra("date")}")

            setOnClickIntent(R.id.rl_root, Basic4x4ConfigActivity.getClickPendingIntent(context, widgetId))
            if (book == null) {
                super.refresh(intent)
                return
            }

            gone(R.id.iv_loading)

            val data = widgetBean.data
            // data is expected as "month#status", for example "…#" gives an empty status; without
            // a "#" the index 1 access throws.
            var timeStr = data.split("#")[0]
            var status = data.split("#")[1]


            // 计算时间和状态
            if (intent != null) {
                val date = intent.getStringExtra("date")
                if (date != null) {
                    // Saves the new month with the old status, so later refreshes without a date
                    // extra stay on this month.
                    widgetBean.data = date + "#" + status
                    WidgetDBHelper.update(widgetBean)
                    timeStr = date
                }
            }

            // timeStr is padded with six zeros to a full timestamp; element 0 of the book's month
            // range, which respects book.startDay, becomes the header date.
            var mLimitTime = DuckDateHelper.getMonthLimit("${timeStr}000000", book.startDay)
            setText(R.id.tv_date, formatTime(mLimitTime[0], TimeUtils.getCHYearMonthFormat()))


            val curMonth = formatTime(curTime(), TimeUtils.getCalendarFormat())
            // timeStr is compared with the current month in the same calendar format; the
            // back-to-today calendar icon shows only when another month is displayed.
            val isCurrentMonth = curMonth==timeStr

            if (isCurrentMonth) {
                gone(R.id.iv_calendar)
            } else {
                visible(R.id.iv_calendar)

            }

            // An empty status shows the plain bordered button; any status shows the selected
            // calendar icon.
            setImage(R.id.btn_right, if (status.isNullOrEmpty()) R.drawable.shape_border_yellow_2dp else R.drawable.ic_calendar_show_selected)

            // 设置颜色
            var color = color(R.color.yellow_FFCA00)
            var bgAlpha = 100

            var textColor = widgetBean.textColor
            if (!textColor.isNullOrEmpty()) {
                // textColor may hold several comma-separated hex values; only the first tints the
                // icons.
                color = hex2Color(textColor.split(",")[0])
            }

            setTint(R.id.iv_calendar, color)
            setTint(R.id.btn_right, color)
            setTint(R.id.btn_add, color)


            // 背景颜色与透明度
            var bgColor = Color.WHITE
            textColor = widgetBean.backgroundColor
            var isWhite = false
            if (!textColor.isNullOrEmpty()) {
                // backgroundColor is stored as "hex#DUCK#alpha", for example "000000#DUCK#80"
                // gives a black background, alpha 80 and light title text.
                val split = textColor.split("#DUCK#")
                bgColor = hex2Color(split[0])
                bgAlpha = split[1].toInt()

                // Any occurrence of "000000" in the stored string switches the title and tag to
                // white.
                isWhite = textColor.contains("000000")
            }

            // Both choices keep alpha 0xAB so the colour is not read as fully transparent.
            val textColor1 = if (isWhite) 0xABFFFFFF.toInt() else 0xAB000000.toInt()
            // 标题颜色需带上 Alpha,不然识别成了 0x00FFFFFF
            setTextColor(R.id.tv_date, textColor1)
            setTint(R.id.iv_tag, textColor1)

            setTint(R.id.v_bg, bgColor)
            setAlpha(R.id.v_bg, bgAlpha)


            val serviceIntent = Intent(context, Basic4x4Service::class.java)
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetBean.widgetId)
            serviceIntent.putExtra("widgetId", widgetBean.widgetId)
            // Setting the type to the widget id makes each widget's intent distinct under
            // Intent.filterEquals, so each widget is bound to its own factory.
            serviceIntent.type = widgetBean.widgetId.toString()
            setRemoteAdapter(R.id.grid_view, serviceIntent)

            setOnClickIntent(R.id.iv_left, Basic4x4DialogActivity.getWidgetIntent(context, widgetId, 1))
            setOnClickIntent(R.id.btn_right, Basic4x4DialogActivity.getWidgetIntent(context, widgetId, 2))
            // 日历按钮
            val intent1 = Intent(context, Basic4x4Provider::class.java)
            intent1.action = "com.drasatro.duck.action.BASIC_4X4_UPDATE"
            // Tapping the calendar icon broadcasts the current month as the date extra, which
            // refresh reads to jump back to today.
            intent1.putExtra("date", curMonth)
            intent1.putExtra("widgetId", widgetId)

            setOnClickBroadcastIntent(R.id.iv_calendar, intent1)
            // The add button opens the bill editor stamped with the shown month plus the current
            // time of day, converted by utc.
            setOnClickIntent(R.id.btn_add, BillEditActivity2.getClickPendingIntent(context, widgetBean.bookId, utc(timeStr + formatTime(curTime(), TimeUtils.getHHmmssStorageFormat()))))

            // Grid item clicks merge their fill-in intents into this broadcast to
            // Basic4x4Provider; R.id.grid_view serves as the request code.
            setPendingIntentTemplate(R.id.grid_view, PendingIntent.getBroadcast(context, R.id.grid_view, Intent(context, Basic4x4Provider::class.java), support33(PendingIntent.FLAG_UPDATE_CURRENT)))
            // Forces the grid factory to reload its data after the adapter and template are set.
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.grid_view)
        } else {
            TLog.e("logcat", "app4x4@remote-refresh-error  op1:${widgetBean == null} op2:${widgetBean?.guid != UserHelper.getInstance().user.guid}  ${widgetBean?.guid} - ${UserHelper.getInstance().user.guid}")
            visible(R.id.rl_error)
        }
        super.refresh(intent)
    }
}
