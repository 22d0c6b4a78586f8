/*
 * Singleton that holds the widget broadcast actions and the helpers that build explicit broadcasts
 * to widget provider classes. getShowKey turns a budget type and an item code into a display
 * label. It sometimes reads a capital account from the database. sendBroadcast(context, action,
 * widgetId) serves the config-package widgets, refresh serves one widget package provider, and
 * refreshAll and the vararg sendBroadcast fan out to many classes. Each intent names its target
 * class with setClass or the Intent constructor. The intents carry "widgetId" or "type" as an
 * extra.
 */
package com.drasatro.duck.feature.appwidget

import android.content.Context
import android.content.Intent

import androidx.core.util.Pair

import com.drasatro.duck.App
import com.drasatro.duck.feature.appwidget.config._2x2.AppWidget2x2Provider
import com.drasatro.duck.feature.appwidget.config._4x1.AppWidget4x1Provider
import com.drasatro.duck.feature.appwidget.config.miui.MIUIWidget2x2Provider
import com.drasatro.duck.feature.appwidget.config.wallet.WalletWidgetProvider
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2Provider
import com.drasatro.duck.feature.widget.basic._4x1.Basic4x1Provider
import com.drasatro.duck.feature.widget.basic._4x2.Basic4x2Provider
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4Provider
import com.drasatro.duck.feature.widget.basic.chart.BasicChartProvider
import com.drasatro.duck.feature.widget.miui._2x2.Miui2x2Provider
import com.drasatro.duck.feature.widget.miui._4x2.Miui4x2Provider
import com.drasatro.duck.feature.widget.miui.fast.MiuiFastProvider
import com.drasatro.duck.helper.CapitalAccountDBHelper

//单例
object WidgetManager {

    //刷新用户信息
    const val TYPE_REFRESH_USER = 1
    //刷新数据
    const val TYPE_REFRESH_DATA = 2


    /**
     * These underscore-style actions are matched by sendBroadcast(context, action, widgetId) to
     * choose a target class.
     */
    const val UPDATE_WALLET_WIDGET_ACTION: String = "com_drasatro_duck_wallet_update"
    const val UPDATE_4X4_WIDGET_ACTION: String = "com_drasatro_duck_4x4_update"
    const val UPDATE_4X1_WIDGET_ACTION: String = "com_drasatro_duck_4x1_update"
    const val UPDATE_2X2_WIDGET_ACTION: String = "com_drasatro_duck_2x2_update"
    const val UPDATE_ALL_WIDGET_ACTION: String = "com_drasatro_duck_all_update"

    //基础2*2
    const val ACTION_UPDATE_BASIC_2X2: String = "com.drasatro.duck.action.BASIC_2X2_UPDATE"

    //基础4*1
    const val ACTION_UPDATE_BASIC_4X1: String = "com.drasatro.duck.action.BASIC_4X1_UPDATE"

    //基础4*4
    const val ACTION_UPDATE_BASIC_4X4: String = "com.drasatro.duck.action.BASIC_4X4_UPDATE"

    //MIUI2*2
    const val ACTION_UPDATE_MIUI_2X2: String = "com.drasatro.duck.action.MIUI_2X2_UPDATE"

    //MIUI4*2
    const val ACTION_UPDATE_MIUI_4X2: String = "com.drasatro.duck.action.MIUI_4X2_UPDATE"

    //MIUI快捷记账
    const val ACTION_UPDATE_MIUI_FAST: String  = "com.drasatro.duck.action.MIUI_FAST_UPDATE"

    //基础4*2
    const val ACTION_UPDATE_BASIC_4X2: String = "com.drasatro.duck.action.BASIC_4X2_UPDATE"

    /**
     * Sent by refreshAll. It is separate from UPDATE_ALL_WIDGET_ACTION, which only the vararg
     * sendBroadcast uses.
     */
    const val ACTION_UPDATE_ALL: String = "com.drasatro.duck.action.ALL_UPDATE"

    const val ACTION_UPDATE_BASIC_CHART: String = "com.drasatro.duck.action.BASIC_CHART_UPDATE"

    /**
     * Two-argument calls resolve to this overload, because Kotlin prefers the candidate that needs
     * no default values. The three-argument version runs only when ave is passed. The Triple holds
     * the period word, the averaging unit and the current-period prefix. For example, budgetType 2
     * with code 21 gives "年总预算", code 23 gives "月均可消费", and code 25 gives "本月还能消费".
     */
    fun getShowKey(budgetType: Int, item: Pair<Int, String>): String {

        val token = when (budgetType) {
            1 -> {
                Triple("月", "日", "今日")
            }
            2 -> {
                Triple("年", "月", "本月")
            }
            3 -> {
                // Type 3 has an empty third token, so codes 25 and 26 yield just "还能消费".
                Triple("日", "日", "")
            }
            4 -> {
                Triple("周", "日", "今日")
            }
            else -> {
                // An unknown budget type leaves every token empty, so code 21 gives "总预算".
                Triple("", "", "")
            }

        }
        return when (item.first) {

            // For code 17, item.second is the account id.
            17 -> {
                val account = CapitalAccountDBHelper.queryById(item.second)
                // The return inside run leaves getShowKey at once. It gives the account name plus
                // "余额", or "" when no account matches the id.
                account?.run {
                    return this.name + "余额"
                } ?: run { return "" }

            }
            21 -> {
                token.first + "总预算"
            }
            18 -> {
                "预算金额"
            }
            22 -> {
                "剩余总预算"
            }
            19 -> {
                "剩余预算"
            }
            23 -> {
                token.second + "均可消费"
            }
            20 -> {
                token.second + "均可消费"
            }
            26 -> {
                token.third + "还能消费"
            }
            25 -> {
                token.third + "还能消费"
            }
            else -> {
                // Any other code returns item.second unchanged as the label.
                item.second
            }
        }

    }

    //ave 为 1 时，未知预算类型按日计算
    fun getShowKey(budgetType: Int, item: Pair<Int, String>, ave: Int = 0): String {

        val token = when (budgetType) {
            1 -> {
                Triple("月", "日", "今日")
            }
            2 -> {
                Triple("年", "月", "本月")
            }
            3 -> {
                Triple("日", "日", "")
            }
            4 -> {
                Triple("周", "日", "今日")
            }
            else -> {
                // Only for unknown budget types does ave matter. For example, budgetType 0 with
                // ave 1 and code 26 gives "今天还能消费", while ave 0 gives "还能消费".
                if (ave == 1) {
                    Triple("日", "日", "今天")
                } else {
                    Triple("", "", "")
                }

            }

        }
        return when (item.first) {

            17 -> {
                val account = CapitalAccountDBHelper.queryById(item.second)
                account?.run {
                    return this.name + "余额"
                } ?: run { return "" }

            }
            21 -> {
                token.first + "总预算"
            }
            18 -> {
                "预算金额"
            }
            22 -> {
                "剩余总预算"
            }
            19 -> {
                "剩余预算"
            }
            23 -> {
                token.second + "均可消费"
            }
            20 -> {
                token.second + "均可消费"
            }
            26 -> {
                token.third + "还能消费"
            }
            25 -> {
                token.third + "还能消费"
            }
            else -> {
                item.second
            }
        }

    }




    //更新4*1小部件
    fun update4x1AppWidget(context: Context, widgetId: Int) {
        // The four update helpers only forward their action and widgetId to sendBroadcast below.
        sendBroadcast(context, UPDATE_4X1_WIDGET_ACTION, widgetId)
    }

    //4*4小部件
    fun update4x4AppWidget(context: Context, widgetId: Int) {
        sendBroadcast(context, UPDATE_4X4_WIDGET_ACTION, widgetId)

    }

    //2*2
    fun update2x2AppWidget(context: Context, widgetId: Int) {
        sendBroadcast(context, UPDATE_2X2_WIDGET_ACTION, widgetId)

    }

    fun updateWalletAppWidget(context: Context, widgetId: Int) {
        sendBroadcast(context, UPDATE_WALLET_WIDGET_ACTION, widgetId)

    }


    fun sendBroadcast(context: Context, action: String, widgetId: Int) {
        val intent = Intent(action)
        // An action not listed here leaves the intent without a target class, so it goes out as an
        // action-only broadcast.
        when (action) {
            UPDATE_WALLET_WIDGET_ACTION -> {
                intent.setClass(context, WalletWidgetProvider::class.java)
            }
            UPDATE_4X1_WIDGET_ACTION -> {
                intent.setClass(context, AppWidget4x1Provider::class.java)
            }
            UPDATE_4X4_WIDGET_ACTION -> {
                intent.setClass(context, Basic4x4Provider::class.java)

            }
            UPDATE_2X2_WIDGET_ACTION -> {
                // The 2x2 action updates two providers. This first broadcast goes to
                // AppWidget2x2Provider, and the intent sent below goes to MIUIWidget2x2Provider.
                context.sendBroadcast(Intent(action).setClass(context, AppWidget2x2Provider::class.java).putExtra("widgetId", widgetId))
                intent.setClass(context, MIUIWidget2x2Provider::class.java)
            }
        }

        // widgetId is added after the when, so every branch gets it, including the unlisted ones.
        intent.putExtra("widgetId", widgetId)
        context.sendBroadcast(intent)

    }

    //发送全部更新小部件的广播
    fun sendBroadcast(context: Context, vararg cls: Class<*>) {

        // Each class gets its own explicit intent with UPDATE_ALL_WIDGET_ACTION and no widgetId.
        // An empty vararg sends nothing.
        cls.forEach {
            val intent = Intent(context, it)
            intent.action = UPDATE_ALL_WIDGET_ACTION
            context.sendBroadcast(intent)
        }
    }


    /**
     * Uses App.getContext(), so it can be called without a Context. An unlisted action still
     * targets Basic2x2Provider and keeps that action. For example, refresh(5, ACTION_UPDATE_ALL)
     * reaches Basic2x2Provider with widgetId 5.
     */
    fun refresh(widgetId: Int, action: String) {
        val context = App.getContext()
        val intent = Intent(action)
        intent.setClass(App.getContext(), when (action) {
            ACTION_UPDATE_MIUI_FAST -> {
                MiuiFastProvider::class.java
            }
            ACTION_UPDATE_BASIC_4X1 -> {
                Basic4x1Provider::class.java
            }
            ACTION_UPDATE_BASIC_CHART -> {
                BasicChartProvider::class.java
            }
            ACTION_UPDATE_BASIC_4X2 -> {
                Basic4x2Provider::class.java
            }
            ACTION_UPDATE_BASIC_4X4 -> {
                Basic4x4Provider::class.java
            }
            ACTION_UPDATE_BASIC_2X2 -> {
                Basic2x2Provider::class.java
            }
            ACTION_UPDATE_MIUI_2X2 -> {
                Miui2x2Provider::class.java
            }
            ACTION_UPDATE_MIUI_4X2 -> {
                Miui4x2Provider::class.java
            }
            else -> {
                Basic2x2Provider::class.java
            }
        })
        intent.putExtra("widgetId", widgetId)
        context.sendBroadcast(intent)

    }

    /**
     * Sends ACTION_UPDATE_ALL once to each of eight providers, indexed 0 to 7, with index 7
     * falling to the else branch. Adding a provider needs both the array and the when changed.
     * type is passed through as the "type" extra and defaults to 0. TYPE_REFRESH_USER and
     * TYPE_REFRESH_DATA are the named values for it.
     */
    fun refreshAll(type: Int = 0) {
        intArrayOf(0, 1, 2, 3, 4, 5, 6, 7).forEach {
            val context = App.getContext()
            val intent = Intent(App.getContext(), when (it) {
                0 -> {
                    Basic2x2Provider::class.java
                }
                1-> {
                    Basic4x1Provider::class.java
                }
                2 -> {
                    Basic4x2Provider::class.java
                }
                3 -> {
                    Miui2x2Provider::class.java
                }
                4 -> {
                    Miui4x2Provider::class.java
                }
                5 -> {
                    Basic4x4Provider::class.java
                }
                6-> {
                    MiuiFastProvider::class.java
                }
                else -> {
                    //7
                    BasicChartProvider::class.java
                }
            })
            intent.putExtra("type", type)
            intent.action = ACTION_UPDATE_ALL
            context.sendBroadcast(intent)

        }


    }
}
