/*
 * Inflates the calendar VIP intro layout into itself and uses the last character of filterStr to
 * choose the title and intro text shown. On a panel tap, the same character selects the analytics
 * event before VIPActivity opens. The setter uses findViewById on the children inflated in init,
 * so the text only changes after construction.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.util.UMUtils

class FloatCalendarVIPIntroPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var filterStr: String = ""
        set(value) {
            field = value
            // An empty value, or one ending in anything other than 1, 2 or 3, leaves the previous
            // texts untouched.
            if(value.isNotEmpty()) {
                when (value[value.lastIndex]) {
                    '1' -> {//每日收支
                        findViewById<TextView>(R.id.tv_title).text = "每日收支金额（示例数据）"
                        findViewById<TextView>(R.id.tv_intro).text = "展示整月收支概览，查账滴水不漏"
                    }
                    '2' -> {//热力图
                        findViewById<TextView>(R.id.tv_title).text = "支出热力图（示例数据）"
                        findViewById<TextView>(R.id.tv_intro).text = "根据金额大小变色，消费状况清晰对比"
                    }
                    '3' -> {//还款日
                        findViewById<TextView>(R.id.tv_title).text = "还款日（示例数据）"
                        findViewById<TextView>(R.id.tv_intro).text = "每月待还款账单统一管理，避免逾期"
                    }
                }
            }

        }

    init {
        // Attaching to this view makes the layout's children direct descendants, so the
        // findViewById calls here and in the setter find them.
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_vip, this, true)

        findViewById<View>(R.id.panel).setOnClickListener {
            // Like the setter, only the last character is compared, so anything not ending in
            // "1" or "2" is reported as 还款日.
            if(filterStr.endsWith("1")) {
                UMUtils.onEvent("pop_calendar_vip", "每日收入支出")
            } else if(filterStr.endsWith("2")) {
                UMUtils.onEvent("pop_calendar_vip", "支出热力图")
            } else {
                UMUtils.onEvent("pop_calendar_vip", "还款日")
            }
            // Every filter opens VIPActivity with the same argument; only the logged event label
            // differs.
            VIPActivity.start(context, 18)
        }
    }
}
