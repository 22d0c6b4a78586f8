/*
 * Redraws one 2x2 widget into the RemoteViews held by BaseRemoteView2, which supplies context and
 * widgetId. refresh runs the same ownership, permission and book checks as Remote2x2View. On
 * failure it shows the error texts and still makes the duck image open the config screen. On
 * success it applies colors, alpha and a time-of-day image, fills one or two scene slots and
 * attaches the three click intents.
 */
package com.drasatro.duck.feature.appwidget.config._2x2

import android.content.Context
import android.graphics.Color
import androidx.core.util.Pair
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.base.BaseRemoteView2
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime

class Remote2x2View2(context: Context, widgetId: Int) : BaseRemoteView2(context, widgetId, R.layout.app_widget_2x2) {

    override fun refresh() {
        TLog.e("logcat", "app2x2@remote-refresh")
        val widgetBean = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        val authority = user.vipFunction?.contains("appWidget") ?: false
        // These are hidden first, so each call starts from the same state whatever was shown
        // before.
        gone(R.id.tv_error_1)
        gone(R.id.tv_error_2)
        gone(R.id.v1)
        gone(R.id.v2)


        //1.没有权限编辑，获取无配置数据
        if (widgetBean == null || widgetBean.guid != user.guid ||  (!VIPHelper.isVIP() && !authority) || BookDBHelper.queryById(
                widgetBean.bookId
            ) == null
        ) {
            TLog.e("logcat", "app2x2@remote-refresh-error  op1:${widgetBean == null} op2:${widgetBean?.guid != user?.guid}  ${widgetBean?.guid} - ${user.guid}")
            setTint(R.id.v, color(R.color.base_color))
            setTint(R.id.iv_add, color(R.color.white))
            gone(R.id.ll_content)
            visible(R.id.tv_error_1)
            visible(R.id.tv_error_2)

            // On failure the duck image stays tappable and opens the config screen for this
            // widget.
            setOnClickIntent(R.id.iv_duck, AppWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
            return
        }
        TLog.e("logcat", "app2x2@remote-refresh-success")


        val textColor = Color.parseColor("#" + widgetBean.textColor)
        val backgroundColor = Color.parseColor("#" + widgetBean.backgroundColor)
        val alpha = widgetBean.alpha

        //2.场景分组
        visible(R.id.ll_content)
        setTextColor(R.id.tv_1, textColor)
        setTextColor(R.id.tv_2, textColor)
        setTextColor(R.id.tv_3, textColor)
        setTextColor(R.id.tv_4, textColor)
        setTint(R.id.ll_content, textColor)
        setTint(R.id.v, textColor)
        setTint(R.id.iv_add, backgroundColor)
        setAlpha(R.id.v, alpha)
        setAlpha(R.id.iv_add, alpha)


        // The text after the first eight characters is compared as a string. Values "070000"
        // through "205959" select the first image, and any other value selects the second.
        val time = curTime().substring(8)
        if (time.compareTo("065959") > 0 && time.compareTo("210000") < 0) {
            setImage(R.id.iv_duck, R.mipmap.ic_app_widget_2x2_duck_1)
        } else {
            setImage(R.id.iv_duck, R.mipmap.ic_app_widget_2x2_duck_2)
        }

        // Entries are "number#text" separated by commas; for example, "3#x" gives (3,"x"). Each
        // entry must contain '#' with an integer before it, or parsing throws.
        val sceneValues = widgetBean.data.split(",").map { str ->
            val array = str.split("#")
            Pair(array[0].toInt(), array[1])
        }
        val bookId = widgetBean.bookId
        val budgeting = BudgetDataHelper.getBudgeting(bookId)
        val budgetType = budgeting?.c?.t ?: 0

        // The slots are filled independently: one entry shows only v1, two or more show both, and
        // any extra entries are ignored.
        if (sceneValues.size > 1) {
            visible(R.id.v2)
            setText(R.id.tv_2, showKey(budgetType, sceneValues[1]))
            setText(R.id.tv_4, WidgetCalcHelper.getAmount(bookId, sceneValues[1]))
        }
        if (sceneValues.isNotEmpty()) {
            visible(R.id.v1)
            setText(R.id.tv_1, showKey(budgetType, sceneValues[0]))
            setText(R.id.tv_3, WidgetCalcHelper.getAmount(bookId, sceneValues[0]))
        }


        //3.添加点击事件
        setOnClickIntent(R.id.ll_content, BillEditActivity2.getWidgetIntent(context, bookId))
        setOnClickIntent(R.id.iv_duck, AppWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
        setOnClickIntent(R.id.iv_add, MainActivity.getWidgetIntent(context))
    }

    private fun showKey(budgetType: Int, key1: Pair<Int, String>) = WidgetManager.getShowKey(budgetType, key1)


    companion object {

        // log
        const val TAG = "Remote2x2View"
    }
}
