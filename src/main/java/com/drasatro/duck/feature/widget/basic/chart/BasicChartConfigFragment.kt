/*
 * Lets the user set up a chart home-screen widget by choosing a book, a period, a bar or line
 * chart, and chart and background colours, with a live preview, then saves the settings and
 * refreshes the widget. loadData reads the widget id from the host activity's intent and loads the
 * stored WidgetBean, or builds a new one with defaults. Every choice changes that one bean in
 * place. Period and book changes go through reloadData, which recomputes the points and redraws;
 * colour and type changes only redraw. Confirming writes the bean to the database and broadcasts
 * an update action for the provider.
 */
package com.drasatro.duck.feature.widget.basic.chart

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.view.View

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.AppWidgetColorRVAdapter
import com.drasatro.duck.feature.appwidget.config.BookRVAdapter
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint

import kotlinx.android.synthetic.main.fragment_widget_config_chart.*

class BasicChartConfigFragment : BaseFragment<BaseContract.Presenter>() {

    // Set only when no stored bean exists for the widget id; it gates the analytics event on
    // confirm.
    var isNew: Boolean = false
    lateinit var widgetBean: WidgetBean
    // Stays -1 when the launching intent carries no appWidgetId extra.
    var appWidgetId: Int = -1
    val chartColorAdapter = AppWidgetColorRVAdapter()
    val bgColorAdapter = AppWidgetColorRVAdapter()
    val bookAdapter = BookRVAdapter()
    // Both adapters share this one list; their selections carry a leading '#', while the bean
    // stores bare hex.
    val colors = getStringArray(R.array.app_widget_colors).toMutableList()

    // Holds the per-period amounts from ChartDrawerHelper; it stays empty until reloadData runs,
    // which refreshCycle triggers during loadData.
    var data: List<Double> = ArrayList()
    // widgetBean.data stores an index into this array as a string, so "0" selects the first entry.
    val cycleArr = arrayOf("本周", "本月", "今年")
    val chartTypeArr = arrayOf("柱状图", "折线图")

    override fun initView() {
        rv_chart_color.setFlingScale(0.5)
        rv_bg_color.setFlingScale(0.5)
    }

    override fun loadData() {
        rv_chart_color.setAdapter(chartColorAdapter)
        rv_bg_color.setAdapter(bgColorAdapter)
        bgColorAdapter.setNewInstance(colors)
        chartColorAdapter.setNewInstance(colors)

        appWidgetId = _mActivity.intent.getIntExtra("appWidgetId", -1)

        // A missing row means first-time setup: the fresh bean gets a new local id, the user's
        // guid, type 8 (bar), period index "0" and the default colours.
        widgetBean = WidgetDBHelper.query(appWidgetId) ?: run {
            isNew = true
            WidgetBean().apply {
                localId = Common.uuid()
                guid = UserHelper.getInstance().user.guid
                widgetId = appWidgetId
                widgetType = 8
                data = "0"
                backgroundColor = DEFAULT_BG_COLOR
                textColor = DEFAULT_CHART_COLOR
            }
        }
        // The book picker appears for a new widget or when queryByIdFilterDelete can no longer
        // find the saved book; otherwise both the picker and the empty-state groups are hidden.
        if (isNew || BookDBHelper.queryByIdFilterDelete(widgetBean.bookId) == null) {
            val books = BookDBHelper.queryUseingBook()
            group_empty.invisible(books.isNotEmpty())
            group_select_book.invisible(false)
            if (books.isNotEmpty()) {
                rv_book.setAdapter(bookAdapter)
                bookAdapter.setNewInstance(books)
            }
        } else {
            group_empty.invisible(true)
            group_select_book.invisible(true)
        }
        // refreshCycle runs before the saved colours are applied, so its preview uses whatever the
        // adapter holds or the default; the block below then redraws with the stored chart colour.
        refreshCycle()
        // Stored colours lack '#', so "FFCA00" becomes "#FFCA00" to match the adapter list and
        // Color.parseColor.
        bgColorAdapter.selectedColor = "#${widgetBean.backgroundColor}"
        chartColorAdapter.selectedColor = "#${widgetBean.textColor}"
        chartColorAdapter.selectedColor?.apply {
            rv_chart_color.scrollToPosition(colors.indexOf(this))
            refreshChart(this)
        }
        bgColorAdapter.selectedColor?.apply {
            rv_bg_color.scrollToPosition(colors.indexOf(this))
            refreshBgColor(this)
        }
    }

    fun reloadData() {
        data = ChartDrawerHelper.generatePoints(widgetBean)
        // The header total is the sum of all points in the period.
        tv_cycle_expense.text = data.sum().string()
        tv_cycle_expense.setTextColor(PCUtils.getEColor())
        refreshChart()
    }

    private fun refreshBgColor(colorStr: String) {
        val color = Color.parseColor(colorStr)
        val bgDrawable = iv_bg.drawable
        bgDrawable.tint(color)
    }

    fun refreshCycle() {
        // The stored value must parse as an integer from 0 to 2 to index cycleArr.
        val widgetDataInt = widgetBean.data.toInt()
        tv_cycle.text = cycleArr[widgetDataInt]
        tv_cycle_title.text = "${cycleArr[widgetDataInt]}支出"
        reloadData()
    }

    // Widget type 8 draws a bar chart, any other type a line chart
    fun refreshChart(colorStr: String = chartColorAdapter.selectedColor ?: "#$DEFAULT_CHART_COLOR") {
        TLog.e("logcat", "refreshChart:$colorStr")
        // Color.parseColor throws on a malformed string, so callers pass '#'-prefixed hex.
        val color = Color.parseColor(colorStr)
        val addDrawable = iv_add.drawable
        addDrawable.tint(color)
        if (widgetBean.widgetType == 8) {
            iv_chart.setImageBitmap(ChartDrawerHelper.getBarChartBitmap(data, color))
            tv_chart_type.text = chartTypeArr[0]
        } else {
            iv_chart.setImageBitmap(ChartDrawerHelper.getLineChartBitmap(data, color))
            tv_chart_type.text = chartTypeArr[1]
        }
    }

    override fun initListener() {
        btn_ok.setOnClickListener {
            // Drops the leading '#' to store bare hex, so "#FFFFFF" becomes "FFFFFF"; with no
            // selection, the defaults apply.
            widgetBean.backgroundColor = bgColorAdapter.selectedColor?.substring(1) ?: DEFAULT_BG_COLOR
            widgetBean.textColor = chartColorAdapter.selectedColor?.substring(1) ?: DEFAULT_CHART_COLOR
            // A widget configuration activity returns RESULT_OK with EXTRA_APPWIDGET_ID so that
            // the host keeps the widget.
            val resultValue = Intent().apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            _mActivity.setResult(Activity.RESULT_OK, resultValue)
            // Insert versus update is decided by querying the database again, not by isNew. The
            // analytics event fires only on the first save of a new bean, labelled with the period
            // text followed by the chart type text.
            if (WidgetDBHelper.query(appWidgetId) == null) {
                WidgetDBHelper.insert(widgetBean)
                if (isNew) {
                    UMUtils.onEvent("widget_chart", tv_cycle.text.toString() + tv_chart_type.text.toString())
                }
                _mActivity.finish()
            } else {
                WidgetDBHelper.update(widgetBean)
                _mActivity.finish()
            }
            // The action matches one that BasicChartProvider listens for, so that provider redraws
            // this widget id.
            WidgetManager.refresh(widgetBean.widgetId, "com.drasatro.duck.action.BASIC_CHART_UPDATE")
        }

        iv_back.setOnClickListener {
            backToBook()
        }

        view_show_content.setOnClickListener {
            // The chosen index is stored as a string in data, then refreshCycle recomputes the
            // points and the total.
            AppDialog.showListChoiceDialog(_mActivity, "选择显示周期", cycleArr[widgetBean.data.toInt()], cycleArr) {
                widgetBean.data = it.toString()
                refreshCycle()
            }
        }

        view_chart_type.setOnClickListener {
            AppDialog.showListChoiceDialog(_mActivity, "选择图表类型", if (widgetBean.widgetType == 8) chartTypeArr[0] else chartTypeArr[1], chartTypeArr) {
                // Index 0 maps to type 8 and any other index to 9; the data is not regenerated,
                // only the preview is redrawn.
                widgetBean.widgetType = if (it == 0) 8 else 9
                refreshChart(chartColorAdapter.selectedColor!!)
            }
        }

        bookAdapter.setOnItemClickListener { _, _, position: Int ->
            val book = bookAdapter.getItem(position)
            // Selecting a book binds the widget to it and reloads the points for that book.
            widgetBean.bookId = book.localId
            group_select_book.gone(true)
            reloadData()
        }

        chartColorAdapter.setOnItemClickListener { _, _, position: Int ->
            val selectedColor = chartColorAdapter.getItem(position)
            chartColorAdapter.selectedColor = selectedColor
            refreshChart(selectedColor)
        }

        bgColorAdapter.setOnItemClickListener { _, _, position: Int ->
            val selectedColor = bgColorAdapter.getItem(position)
            bgColorAdapter.selectedColor = selectedColor
            refreshBgColor(selectedColor)
        }
    }

    // Reopens the picker with the books currently in use, or shows the empty state when there are
    // none.
    private fun backToBook() {
        val books = BookDBHelper.queryUseingBook()
        if (books.size > 0) {
            group_select_book.visibility = View.VISIBLE
            group_empty.visibility = View.INVISIBLE
            rv_book.setAdapter(bookAdapter)
            bookAdapter.setNewInstance(books)
        } else {
            group_empty.visibility = View.VISIBLE
        }
    }

    override fun getLayoutRes() = R.layout.fragment_widget_config_chart

    companion object {
        /**
         * Bare hex without '#', the form stored in WidgetBean.
         */
        const val DEFAULT_BG_COLOR = "FFFFFF"
        const val DEFAULT_CHART_COLOR = "FFCA00"

        fun newInstance() = BasicChartConfigFragment()
    }
}
