/*
 * Renders a 2x2 MIUI home-screen widget that shows two configured amounts for a chosen account
 * book. refresh first hides the login, settings and add views. It then picks one of four states in
 * order: no widget record, a logged-out user, no book, or the normal display. Each state sets its
 * own views and tap targets, then ends by calling the base class refresh.
 */
package com.drasatro.duck.feature.widget.miui._2x2

import android.content.Context
import android.content.Intent

import androidx.core.util.Pair

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.base.MiuiRemoteView
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog

class Miui2x2RemoteView(context: Context, widgetId: Int) : MiuiRemoteView(context, widgetId, R.layout.app_widget_miui_2x2) {

    /**
     * Points the MIUI edit action at this widget's configuration activity.
     */
    override var miuiEditUri: String? = Miui2x2ConfigActivity.toUri().toString()

    override fun refresh(intent: Intent?) {
        TLog.e("logcat", "miui@remote2x2-refresh：" + UserHelper.getInstance().isLogin)

        val bean = WidgetDBHelper.query(widgetId)
        // Hiding these first means each branch below only has to reveal the views it needs,
        // whatever the previous refresh showed.
        gone(R.id.ll_un_login)
        gone(R.id.ll_setting_panel)
        gone(R.id.iv_add)

        if (bean == null) {
            visible(R.id.ll_un_login)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_login)
            setText(R.id.tv_title, "请移除重新添加")
            setOnClickIntent(R.id.ll_normal_mode, MainActivity.getClickPendingIntent(context))
            super.refresh(intent)
            return
        }
        // The book is looked up before the login check but is only used once the user is known to
        // be logged in.
        val book = BookDBHelper2.queryUserBookById(bean.bookId)
        if (!UserHelper.getInstance().isLogin) {
            TLog.e("logcat", "miui@remote2x2-refresh-未登录")
            visible(R.id.ll_un_login)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_login)
            setText(R.id.tv_title, "登录以使用此小部件")
            setOnClickIntent(R.id.ll_normal_mode, MainActivity.getClickPendingIntent(context))
            super.refresh(intent)
            return
        }
        if (book == null) {
            TLog.e("logcat", "miui@remote2x2-refresh-无账本")
            visible(R.id.ll_un_login)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_book)
            setText(R.id.tv_title, "点击卡片选择账本")
            // Unlike the other error states, tapping here opens this widget's configuration screen
            // so a book can be chosen, rather than the main screen.
            setOnClickIntent(R.id.ll_normal_mode, Miui2x2ConfigActivity.getClickPendingIntent(context, widgetId))
            super.refresh(intent)
            return
        }
        reloadDataManager()
        TLog.e("logcat", "miui@remote2x2-正常显示 widget:$widgetId")
        visible(R.id.iv_add)
        visible(R.id.ll_setting_panel)

        setTextColor(R.id.tv_i_title_amount, PCUtils.getIColor())
        setTextColor(R.id.tv_e_title_amount, PCUtils.getEColor())
        // Widget data is a comma-separated list of "<type>#<key>" entries
        val entries = bean.data.split(",").map { it.split("#").let { p -> Pair(p[0].toInt(), p[1]) } }

        setAlpha(R.id.iv_bg, bean.alpha)
        // entries[0] fills the tv_i row and entries[1] the tv_e row. For data "1#a,2#b" they are
        // (1,"a") and (2,"b"), so the data needs at least two entries, each with an integer before
        // '#'.
        setText(R.id.tv_i_name, WidgetManager.getShowKey(0, entries[0]))
        setText(R.id.tv_i_title_amount, WidgetCalcHelper.getAmount(book.localId, entries[0]))

        setText(R.id.tv_e_name, WidgetManager.getShowKey(0, entries[1]))
        setText(R.id.tv_e_title_amount, WidgetCalcHelper.getAmount(book.localId, entries[1]))

        // The add icon opens bill editing for this book and widget, the logo reopens this widget's
        // configuration, and the body opens the main screen.
        setOnClickIntent(R.id.iv_add, BillEditActivity2.getClickPendingIntent(context, book.localId, widgetId))
        setOnClickIntent(R.id.ll_logo, Miui2x2ConfigActivity.getClickPendingIntent(context, widgetId))
        setOnClickIntent(R.id.ll_normal_mode, MainActivity.getClickPendingIntent(context))
        TLog.e("logcat", "miui@ 执行完2x2的小部件刷新了！")

        super.refresh(intent)
    }

    companion object {
        var count = 0
    }
}
