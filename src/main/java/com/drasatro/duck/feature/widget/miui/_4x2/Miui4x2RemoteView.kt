/*
 * Renders the 4x2 MIUI widget from its stored widget record and chosen book. refresh hides the
 * error panel, content block and add button, then shows one of four states: missing record, signed
 * out, missing book, or three configured figures. Each state sets its own click targets and ends
 * by calling the base refresh.
 */
package com.drasatro.duck.feature.widget.miui._4x2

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

class Miui4x2RemoteView(context: Context, widgetId: Int) :
    MiuiRemoteView(context, widgetId, R.layout.app_widget_miui_4x2) {

    /**
     * Overrides the base property with the 4x2 config screen's URI string.
     */
    override var miuiEditUri: String? = Miui4x2ConfigActivity.toUri().toString()

    override fun refresh(intent: Intent?) {
        TLog.e("logcat", "miui@remote4x2-refresh")
        val bean = WidgetDBHelper.query(widgetId)
        // Hiding all three optional areas first lets each branch show only its own views, whatever
        // the previous refresh left visible.
        gone(R.id.rl_empty)
        gone(R.id.ll_content2)
        gone(R.id.iv_add)
        if (bean == null) {
            //没有小部件数据
            visible(R.id.rl_empty)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_login_large)
            setText(R.id.tv_error, "请移除重新添加")
            setOnClickIntent(R.id.ll_root2, MainActivity.getClickPendingIntent(context))
            super.refresh(intent)
            return
        }
        // The book is queried before the login check but only read after it; a null book sends the
        // tap to the config screen to pick one.
        val book = BookDBHelper2.queryUserBookById(bean.bookId)
        setText(R.id.tv_logo, "记账鸭")

        if (!UserHelper.getInstance().isLogin()) {
            TLog.e("logcat", "miui@remote4x2-refresh-no-login")
            visible(R.id.rl_empty)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_login_large)
            setText(R.id.tv_error, "登录以使用此小部件")
            setOnClickIntent(R.id.ll_root2, MainActivity.getClickPendingIntent(context))
            super.refresh(intent)
            return
        }

        if (book == null) {
            TLog.e("logcat", "miui@remote4x2-refresh-no-book")
            visible(R.id.rl_empty)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_book_large)
            setText(R.id.tv_error, "点击卡片选择账本")
            setOnClickIntent(
                R.id.ll_root2,
                Miui4x2ConfigActivity.getClickPendingIntent(context, widgetId)
            )
            super.refresh(intent)
            return
        }

        //刷新数据
        reloadDataManager()
        setText(R.id.tv_logo, "记账鸭·${book.name}账本")
        visible(R.id.iv_add)
        visible(R.id.ll_content2)
        // Only the second and third amounts are recolored here, with colors from PCUtils.
        setTextColor(R.id.tv_amount2, PCUtils.getIColor())
        setTextColor(R.id.tv_amount3, PCUtils.getEColor())

        // Parses data as comma-separated id#label entries, so "0#a,1#b,2#c" gives (0,"a"),
        // (1,"b"), (2,"c"). The lines below read indexes 0 to 2, so data needs at least three
        // entries, each with an integer before '#'.
        val selectList = bean.data.split(",").map {
            Pair<Int, String>(it.split("#")[0].toInt(), it.split("#")[1])
        }

        setAlpha(R.id.v_bg, bean.alpha)
        // Each slot pairs the label from getShowKey with the figure from getAmount for the same
        // entry in this book.
        setText(R.id.tv_key1, WidgetManager.getShowKey(0, selectList[0]))
        setText(R.id.tv_amount1, WidgetCalcHelper.getAmount(book.localId, selectList[0]))
        setText(R.id.tv_key2, WidgetManager.getShowKey(0, selectList[1]))
        setText(R.id.tv_amount2, WidgetCalcHelper.getAmount(book.localId, selectList[1]))
        setText(R.id.tv_key3, WidgetManager.getShowKey(0, selectList[2]))
        setText(R.id.tv_amount3, WidgetCalcHelper.getAmount(book.localId, selectList[2]))

        // The add button opens the bill editor for this book, the logo opens the widget config,
        // and the rest of the card opens the main screen.
        setOnClickIntent(R.id.iv_add, BillEditActivity2.getClickPendingIntent(context, book.localId))
        setOnClickIntent(R.id.ll_logo, Miui4x2ConfigActivity.getClickPendingIntent(context, widgetId))
        setOnClickIntent(R.id.ll_root2, MainActivity.getClickPendingIntent(context))

        TLog.e("logcat", "miui@ 执行完4x2的小部件刷新了！:${bean.data}")
        super.refresh(intent)
    }
}
