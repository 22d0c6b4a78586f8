/*
 * Draws one 4x1 widget on each refresh from its stored row. If the row, owner, membership or book
 * check fails, it shows a config prompt. Otherwise it applies the stored colors and alpha, chooses
 * a day or night duck image, fills up to four category rows with amounts, and sets three tap
 * targets. The base refresh runs last, after every view change for this pass is set.
 */
package com.drasatro.duck.feature.widget.basic._4x1

import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.util.Pair

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.base.BaseRemoteView
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime

class Basic4x1RemoteView(context: Context, widgetId: Int) :
    BaseRemoteView(context, widgetId, R.layout.app_widget_4x1) {

    override fun refresh(intent: Intent?) {
        TLog.e("logcat", "app4x1@remote-refresh")
        // The stored config for this widget id. It is null when none exists, which leads to the
        // prompt branch.
        val widget = WidgetDBHelper.query(this.widgetId)
        val user = UserHelper.getInstance().user
        val appWidgetVip = user.vipFunction?.contains("appWidget") ?: false
        // Hide the prompt and all four groups first, so a refresh with fewer entries does not
        // leave groups visible from an earlier pass.
        gone(R.id.iv_config_intro)
        gone(R.id.layout_group_1)
        gone(R.id.layout_group_2)
        gone(R.id.layout_group_3)
        gone(R.id.layout_group_4)
        // The prompt shows when there is no config, when the config belongs to another user guid,
        // when the user has neither VIP nor the appWidget function, or when the chosen book no
        // longer exists.
        if (widget == null || widget.guid != user.guid || !(VIPHelper.isVIP() || appWidgetVip)
            || BookDBHelper2.queryUserBookById(widget.bookId) == null
        ) {
            TLog.e(
                "logcat",
                "app4x1@remote-refresh-error  op1:${widget == null} op2:${widget?.guid != user.guid}  ${widget?.guid} - ${user.guid}"
            )
            // 样式
            setTint(R.id.iv_duck_ear, color(R.color.base_color))
            setTint(R.id.iv_duck_bg, color(R.color.white))
            gone(R.id.layout_data)
            visible(R.id.iv_config_intro)
        } else {
            TLog.e("logcat", "app4x1@remote-refresh-success")
            // 初始化颜色
            val textColor = Color.parseColor("#${widget.textColor}")
            val backgroundColor = Color.parseColor("#${widget.backgroundColor}")
            val opacity = widget.alpha

            visible(R.id.layout_data)
            setTextColor(R.id.tv_key_1, textColor)
            setTextColor(R.id.tv_key_2, textColor)
            setTextColor(R.id.tv_key_3, textColor)
            setTextColor(R.id.tv_key_4, textColor)
            setTextColor(R.id.tv_value_1, textColor)
            setTextColor(R.id.tv_value_2, textColor)
            setTextColor(R.id.tv_value_3, textColor)
            setTextColor(R.id.tv_value_4, textColor)
            setTint(R.id.layout_data, textColor)
            setTint(R.id.iv_duck_ear, textColor)
            setTint(R.id.iv_duck_bg, backgroundColor)
            setAlpha(R.id.iv_duck_ear, opacity)
            setAlpha(R.id.iv_duck_bg, opacity)
            // 日间、夜间
            val curTime = curTime().substring(8)
            val duckId = if (curTime > "065959" && curTime < "210000") {
                R.mipmap.ic_app_widget_4x1_duck_1
            } else {
                R.mipmap.ic_app_widget_4x1_duck_2
            }
            setImage(R.id.iv_duck, duckId)

            // 分类
            val data = widget.data!!
            // data holds comma-separated "number#text" entries. For example, "3#Food,5#Rent"
            // becomes [(3,"Food"),(5,"Rent")]. Each entry needs a numeric part before '#' and some
            // text after it.
            val categoryList = data.split(",").map {
                val split = it.split("#")
                return@map Pair(split[0].toInt(), split[1])
            }
            val bookId = widget.bookId
            val budget = BudgetDataHelper.getBudgeting(bookId)
            // With no current budget the type is 0, and it is passed to every key label below.
            val budgetType = if (budget != null) budget.c.t else 0
            // Groups are filled from the fourth down to the first, and each needs the list to
            // reach that index. Only the first four entries are ever shown. With two entries, only
            // groups 1 and 2 become visible.
            if (categoryList.size > 3) {
                visible(R.id.layout_group_4)
                setText(R.id.tv_key_4, getShowKey(budgetType, categoryList[3]))
                setText(R.id.tv_value_4, WidgetCalcHelper.getAmount(bookId, categoryList[3]))
            }
            if (categoryList.size > 2) {
                visible(R.id.layout_group_3)
                setText(R.id.tv_key_3, getShowKey(budgetType, categoryList[2]))
                setText(R.id.tv_value_3, WidgetCalcHelper.getAmount(bookId, categoryList[2]))
            }
            if (categoryList.size > 1) {
                visible(R.id.layout_group_2)
                setText(R.id.tv_key_2, getShowKey(budgetType, categoryList[1]))
                setText(R.id.tv_value_2, WidgetCalcHelper.getAmount(bookId, categoryList[1]))
            }
            if (categoryList.isNotEmpty()) {
                visible(R.id.layout_group_1)
                setText(R.id.tv_key_1, getShowKey(budgetType, categoryList[0]))
                setText(R.id.tv_value_1, WidgetCalcHelper.getAmount(bookId, categoryList[0]))
            }
            // Tapping the data opens bill editing for this book, tapping the duck reopens this
            // widget's configuration, and tapping the background opens the main screen.
            setOnClickIntent(
                R.id.layout_data,
                BillEditActivity2.getClickPendingIntent(context, bookId)
            )
            setOnClickIntent(
                R.id.iv_duck,
                Basic4x1ConfigActivity.getClickPendingIntent(context, widgetId)
            )
            setOnClickIntent(R.id.iv_duck_bg, MainActivity.getClickPendingIntent(context))
        }

        super.refresh(intent)
    }

    private fun getShowKey(budgetType: Int, pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(budgetType, pair)
    }
}
