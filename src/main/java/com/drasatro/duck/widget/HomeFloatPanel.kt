/*
 * Shows a floating summary panel over a bill list. It fades in as the list header scrolls away and
 * shows the income, expense and surplus of the accounting month around the item near the top. Call
 * bind first; after that, whenRecyclerViewScroll drives everything by measuring the header offset
 * and then calling refreshFloatCard. That method reloads totals only when the date or start day
 * changes. The totals are computed on Dispatchers.Default inside a MainScope coroutine and then
 * written to the views. Detaching cancels that work and clears the cached date.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillDate2
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.getIES
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.ext.statusBarHeight
import com.github.mmin18.widget.RealtimeBlurView
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFloatPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    FrameLayout(context, attrs, defStyleAttr), CoroutineScope by MainScope() {
    companion object {
        const val TAG = "HomeFloatPanel"
    }

    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null
    var adapter: BillRVAdapter? = null
    /**
     * Assumed header height: 0.5555556 of the screen width, so 1080 px gives 600. It caps the
     * scroll distance and is the divisor for the alpha.
     */
    val headerHeight by lazy {
        (screenWidth * 0.5555556f).toInt()
    }

    /**
     * Date string of the last loaded totals; null forces the next refresh to reload.
     */
    var date: String? = null

    /**
     * While this returns true, scrolling leaves visibility alone but still changes alpha.
     */
    var interrupt: () -> Boolean = { false }

    val dataManager = StaticDataManager.getInstance()
    /**
     * Start day used for the last load, compared with dataManager.startDay to catch setting
     * changes.
     */
    var startDay: Int = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_float_panel, this, true)
        findViewById<Space>(R.id.status_bar).apply {
            layoutParams.height = context.statusBarHeight()
        }
        // Tapping the panel scrolls the list back to the top.
        findViewById<RealtimeBlurView>(R.id.view_float_panel).setOnClickListener {
            recyclerView?.smoothScrollToPosition(0)
        }
    }

    fun whenRecyclerViewScroll() {
        var scrollYDistance = getScrollYDistance()
        // Always 0 to 1 because the distance is capped; 300 of 600 gives 0.5.
        val alphaIfHeaderShow = scrollYDistance * 1.0f / headerHeight

        if (!interrupt()) {
            // At the very top, where the distance is 0, the panel is made invisible.
            invisible(this, scrollYDistance == 0)
        }

        this.children.forEach { child ->
            child.alpha = alphaIfHeaderShow
        }

        refreshFloatCard()
    }

    fun bind(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // These casts throw if the list uses another layout manager or adapter type.
        this.layoutManager = recyclerView.layoutManager as LinearLayoutManager
        this.adapter = recyclerView.adapter as BillRVAdapter
    }

    fun refreshFloatCard() {
        val layoutManager = layoutManager ?: return
        // Despite its name, this holds the adapter item count.
        var day = (if (adapter == null) 0 else adapter!!.data.size)
        val firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (day == 0) return

        // For a first visible position p > 0, this picks item p-1, or size-1 when p exceeds the
        // size. With 20 items and p=5 it picks item 4. Otherwise, including -1 when nothing is
        // laid out, it picks item 1.
        val entity = adapter?.getItem(when {
            firstCompletelyVisibleItemPosition > 0 -> {
                if (firstCompletelyVisibleItemPosition > day) day - 1
                else firstCompletelyVisibleItemPosition - 1
            }
            else -> 1
        })

        var dateStr: String? = null
        // Only date headers and bills carry a date; any other item causes no refresh.
        if (entity is BillDate2) {
            dateStr = entity.date
        } else if (entity is Bill) {
            dateStr = entity.createDate
        }
        if (dateStr != null && (dateStr != date || startDay != dataManager.startDay)) {
            date = dateStr
            refreshFloatCard(dateStr)
        }
    }

    fun refreshFloatCard(d: String) {
        launch {
            // Without a current book nothing is loaded or shown.
            val book = dataManager.book ?: return@launch
            startDay = dataManager.startDay
            val (income, expense, surplus) = withContext(Dispatchers.Default) {
                // Bounds of the accounting month containing d. Bills of the current book are kept
                // when createDate falls in this range inclusively.
                val dateFrameList = DuckDateHelper.getMonthLimit(d, startDay)
                val start = dateFrameList[0].utc()
                val end = dateFrameList[1].utc()
                val bills = dataManager.bills.filter {
                    it.accountBookId == (dataManager.book?.localId) && it.createDate >= start && it.createDate <= end
                }
                bills.getIES()
            }

            val tBook = dataManager.tBookMap[book.formworkId]
            if (tBook != null) {
                // If tinting with the theme colour returns null, the bar falls back to the base
                // colour.
                if (findViewById<View>(R.id.view_bar).background.tint(tBook.themeColor.hex2Color()) == null) {
                    findViewById<View>(R.id.view_bar).background.tint(color(R.color.base_color))
                }
            } else {
                findViewById<View>(R.id.view_bar).background.tint(color(R.color.base_color))
            }

            val cMonth = d.calendar()
            val cDay = cMonth[Calendar.DAY_OF_MONTH]
            var monthLimit = cMonth[Calendar.MONTH] + 1
            // A day before the book's start day belongs to the previous accounting month, and
            // January wraps to 12. With start day 10, March 3 shows 2 and January 3 shows 12.
            if (cDay < book.startDay) if (--monthLimit == 0) monthLimit = 12
            findViewById<TextView>(R.id.tv_surplus).apply {
                text = "%s月结余 %s".format(monthLimit, surplus.string())
            }
            findViewById<TextView>(R.id.tv_income_expense).run {
                // Income and expense are inserted with their own colour strings into the HTML
                // template.
                text = html(String.format(string(R.string.html_income_expense), PCUtils.getIStrColor(), income.string(), PCUtils.getEStrColor(), expense.string()))
            }
        }
    }

    /**
     * Scroll distance of the list header, capped at [headerHeight].
     */
    private fun getScrollYDistance(): Int {
        val layoutManager = layoutManager ?: return 0
        val position = 0
        // Item 0 is the header; once it is recycled off screen, the distance counts as the full
        // headerHeight.
        var firstItem = layoutManager.findViewByPosition(position)
        var itemHeight: Int
        itemHeight = if (firstItem == null) {
            headerHeight
        } else {
            val headTop = firstItem.top
            abs(headTop)
        }
        return if (itemHeight > headerHeight) headerHeight else itemHeight
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any refresh still running; the scope stays usable once the panel is attached again.
        coroutineContext.cancelChildren()
        // Clearing date makes the next refresh reload even for the same date.
        date = null
    }
}
