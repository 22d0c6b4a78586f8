/*
 * Shows a calendar header whose list holds capital accounts, each with an amount due. The layout
 * is inflated in the constructor, but the list gets its adapter only when refresh is called.
 * RepayRVAdapter binds each account row, and assigning selectCalendar rebinds every row so the
 * amounts follow the chosen date.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.helper.CapitalCalcHelper2
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.getIcon
import com.haibin.calendarview.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import kotlin.math.abs

class CalendarHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope by MainScope() {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_header_calendar, this, true)
    }

    val repayAdapter = RepayRVAdapter()

    /**
     * Rows appear only after this attaches the shared adapter to rv_repay; calling it again
     * reattaches the same instance.
     */
    fun refresh() {
        val rv = findViewById<RecyclerView>(R.id.rv_repay)
        rv.adapter = repayAdapter
    }

    class RepayRVAdapter : BaseQuickAdapter<CapitalAccount, BaseViewHolder>(R.layout.item_alert_repay) {

        var selectCalendar: Calendar? = null
            set(value) {
                field = value
                // Every row is rebound because each non-borrow amount depends on this date.
                notifyDataSetChanged()
            }

        override fun convert(helper: BaseViewHolder, ca: CapitalAccount) {
            val view = helper.getView<ImageView>(R.id.alert_img)
            val amountView = helper.getView<TextView>(R.id.alert_amount)

            helper.getView<TextView>(R.id.alert_name).text = ca.name
            // Borrow accounts show their stored theoryAmount whatever date is selected; every
            // other type takes its amount from the selected calendar.
            if (ca.type == CapitalAccountType.BORROW.value) {
                amountView.setTextColor(color(R.color.black_333333))
                amountView.text = string(ca.theoryAmount)
            } else {
                // Clearing first stops a recycled row from keeping another account's amount while
                // no date is selected.
                amountView.text = ""
                selectCalendar?.also { calendar ->
                    val p = CapitalCalcHelper2.getRemindShouldRepay(calendar, ca.localId)
                    val r1 = p.first
                    val r2 = p.second
                    // first is checked before second: (-50.0, -20.0) shows string(-50.0) in dark
                    // text, (10.0, -20.0) shows a minus sign, string(20.0) and the suffix in light
                    // gray, and (10.0, 5.0) shows string(0.0).
                    val text = when {
                        r1 < 0.toDouble() -> {
                            amountView.setTextColor(color(R.color.black_333333))
                            string(r1)
                        }
                        r2 < 0.toDouble() -> {
                            amountView.setTextColor(color(R.color.gray_CCCCCC))
                            "-${string(abs(r2))} (未出账)"
                        }
                        else -> {
                            amountView.setTextColor(color(R.color.black_333333))
                            string(0.0)
                        }
                    }
                    amountView.text = text
                }
            }
            // When getIcon returns null, the tint and image are left as they were; bank icons get
            // a white background and others take the icon's own colorHex.
            getIcon(ca)?.also {
                if (it.bankId > 0) {
                    DrawableUtils.setTint(view.background, R.color.white)
                } else {
                    DrawableUtils.setTint(view.background, it.colorHex)
                }
                // The URL joins the current user's iconDomain and the icon's relative iconUrl with
                // a slash.
                val url = "${UserHelper.getInstance().user.iconDomain}/${it.iconUrl}"
                Glide.with(context).load(url).into(view)
            }
        }
    }
}
