/*
 * Builds the 2x2 widget's RemoteViews for the widget id passed to updateData, and names
 * MIUIWidget2x2Provider as its provider. The widget shows an error state when any of four checks
 * fails: no stored record, a guid that differs from the user's, no access through VIP or the
 * "appWidget" feature, or a missing book. In the error state the duck image opens the config
 * activity without a widget id. Otherwise it blocks until StaticDataManager finishes dispatching,
 * parses the stored entries, applies colors, alpha and the day/night image, fills one or two rows
 * and wires per-widget click intents. The private helpers wrap RemoteViews setters so the update
 * code stays short.
 */
package com.drasatro.duck.feature.appwidget.config.miui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.core.util.Pair

import com.drasatro.duck.R
import com.drasatro.duck.R.id.id_01
import com.drasatro.duck.R.id.id_02
import com.drasatro.duck.R.id.id_add
import com.drasatro.duck.R.id.id_bg
import com.drasatro.duck.R.id.id_edit
import com.drasatro.duck.R.id.id_t01_k
import com.drasatro.duck.R.id.id_t01_v
import com.drasatro.duck.R.id.id_t02_k
import com.drasatro.duck.R.id.id_t02_v
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.base.BaseRemoteView
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.context
import com.drasatro.duck.util.ext.support33
import java.util.concurrent.atomic.AtomicBoolean

class MIUIRemote2x2View(context: Context) : BaseRemoteView(context, R.layout.app_widget_miui_2x2) {

    override fun updateData(widgetId: Int) {
        val info = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        // A null vipFunction counts as not unlocked.
        val isMemberOpenFunction = user.vipFunction?.contains("appWidget") ?: false
        // && binds tighter than ||, so the third clause means "not VIP and the feature is not
        // unlocked". Short-circuiting means the guid and book checks are reached only when `info`
        // is non-null.
        val error = info == null
                || info.guid != user.guid
                || !VIPHelper.isVIP() && !isMemberOpenFunction
                || BookDBHelper.queryById(info?.bookId) == null


        // Rows and error texts are hidden before either branch, so each branch only has to show
        // what it needs.
        setGone(id_01, true)
        setGone(id_02, true)
        setGone(R.id.tv_error_1, true)
        setGone(R.id.tv_error_2, true)
        TLog.e("logcat", "miui onUpdateData:1->${info == null} 2->${info?.guid != user.guid} 3->${!VIPHelper.isVIP() && !isMemberOpenFunction} 4->${BookDBHelper.queryById(info?.bookId) == null}  ${Thread.currentThread()}")
        if (error) {
            setTintColor(id_edit, color(R.color.base_color))
            setTintColor(id_bg, color(R.color.white))
            setGone(id_add, true)

            setGone(R.id.tv_error_1, false)
            setGone(R.id.tv_error_2, false)

            // 跳转到配置
            val intent = Intent(context, MIUIWidget2x2ConfigActivity::class.java)
            setOnClickPendingIntent(R.id.iv_duck, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))


        } else {
            TLog.e("logcat", "miui --> 1 ")
            // The flag flips when the dispatch Job completes, normally or not, and the loop polls
            // it every 100 ms on the current thread before any row is filled.
            val loading = AtomicBoolean(false)
            StaticDataManager.getInstance().dispatchData(updateWidget = false).invokeOnCompletion {
                loading.set(true)
            }
            // 等待数据加载完成
            while (!loading.get()) {
                Thread.sleep(100L)
                TLog.e("logcat", "miui on bills-size--> ${StaticDataManager.getInstance().bills.size}")
            }
            setGone(id_add, false)
            val bookId = info.bookId
            val budgetType = BudgetDataHelper.getBudgeting(bookId)?.c?.t ?: 0
            // Each "number#text" entry becomes a Pair, so "3#x" yields (3,"x"). A missing '#' or a
            // non-numeric prefix throws here.
            val items = info.data.split(",").map {
                val item = it.split("#")
                Pair(item[0].toInt(), item[1])
            }
            TLog.e("logcat", "miui --> 2")
            val textColor = Color.parseColor("#" + info.textColor)
            val backgroundColor = Color.parseColor("#" + info.backgroundColor)
            // 设置文字颜色
            setTextColor(id_t01_k, textColor)
            setTextColor(id_t02_k, textColor)
            setTextColor(id_t01_v, textColor)
            setTextColor(id_t02_v, textColor)
            // 设置图标颜色
            setTintColor(id_add, textColor)
            setTintColor(id_edit, textColor)
            setTintColor(id_bg, backgroundColor)
            // 当前时间
            val curTime = TimeUtils.getCurrentTime()
            val hhmmss = curTime.substring(8)
            // 设置鸭子日夜显示
            if (hhmmss > "065959" && hhmmss < "210000") {
                setImageRes(R.id.iv_duck, R.mipmap.ic_app_widget_2x2_duck_1)
            } else {
                setImageRes(R.id.iv_duck, R.mipmap.ic_app_widget_2x2_duck_2)
            }
            // alpha
            setAlphaPercent(id_edit, info.alpha)
            setAlphaPercent(id_bg, info.alpha)
            setGone(id_01, false)
            // With one entry the second row stays gone. With two or more both rows are shown, but
            // the when below fills text only for exactly one or two entries.
            setGone(id_02, items.size == 1)
            TLog.e("logcat", "miui --> 3   ${items.size}")
            when (items.size) {
                1 -> {
                    val item01 = items[0]
                    setLoggedText(id_t01_k, showText(budgetType, item01))
                    setLoggedText(id_t01_v, WidgetCalcHelper.getAmount(bookId, item01))
                }
                2 -> {
                    val item01 = items[0]
                    val item02 = items[1]
                    setLoggedText(id_t01_k, showText(budgetType, item01))
                    setLoggedText(id_t02_k, showText(budgetType, item02))
                    setLoggedText(id_t01_v, WidgetCalcHelper.getAmount(bookId, item01))
                    setLoggedText(id_t02_v, WidgetCalcHelper.getAmount(bookId, item02))
                }
            }
            TLog.e("logcat", "miui --> 4 :")
            // 添加
            setClickIntent(widgetId, id_add, BillEditActivity2.getWidgetIntent(context, bookId))
            // 配置
            setClickIntent(widgetId, R.id.iv_duck, MIUIWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
            // 跳转到主界面
            setClickIntent(widgetId, id_bg, MainActivity.getWidgetIntent(context))
            TLog.e("logcat", "miui --> 5")
        }
    }

    /**
     * Maps true to View.GONE and false to View.VISIBLE.
     */
    private fun setGone(id: Int, isGone: Boolean) {
        setViewVisibility(id, if (isGone) View.GONE else View.VISIBLE)
    }

    private fun setLoggedText(viewId: Int, text: String?) {
        TLog.e("logcat", "miui setText:$text")
        setTextViewText(viewId, text)
    }

    private fun setTintColor(viewId: Int, color: Int) {
        // Calls setColorFilter on the target view by name, so the view must expose a
        // setColorFilter(int) method.
        setInt(viewId, "setColorFilter", color)
    }

    private fun setAlphaPercent(viewId: Int, alphaPercent: Int) {
        // Converts a 0–100 percentage to the 0–255 range and truncates: 100 gives 255, 50 gives
        // 127, 0 gives 0.
        setInt(viewId, "setAlpha", (alphaPercent / 100f * 255).toInt())
    }

    private fun setImageRes(viewId: Int, resId: Int) {
        setImageViewResource(viewId, resId)
    }

    private fun setClickIntent(appWidgetId: Int, viewId: Int, intent: Intent) {
        val pendingIntent = context.run {
            // FLAG_CANCEL_CURRENT (passed through support33) cancels any pending intent with the
            // same request code and intent, so clicks carry the latest extras.
            PendingIntent.getActivity(context, appWidgetId, intent, support33(PendingIntent.FLAG_CANCEL_CURRENT))
        }
        setOnClickPendingIntent(viewId, pendingIntent)
    }

    private fun showText(budgetType: Int, item: Pair<Int, String>): String? {
        return WidgetManager.getShowKey(budgetType, item)
    }

    /**
     * Tells the base class which provider this view is built for.
     */
    override fun getProviderClass(): Class<*> {
        return MIUIWidget2x2Provider::class.java
    }

    companion object {
        const val TAG = "Remote2x2View"
    }
}
