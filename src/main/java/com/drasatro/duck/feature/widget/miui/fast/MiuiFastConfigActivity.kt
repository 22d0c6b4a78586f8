/*
 * Lets the user configure a home-screen widget of two to four shortcut tiles: which shortcuts
 * appear, in what order, and the tint color of their text and icons. initView loads the widget's
 * stored record by its app-widget id. loadData then restores the comma-separated shortcut list and
 * the hex color, falling back to four defaults when the list is empty. Tile clicks go through
 * clickItem, which edits selectList and redraws the selection state (loadSelect) and the live
 * preview (loadPreview), while color clicks update widgetBean.textColor and call refreshColor. The
 * complete button writes both back to the database, asks WidgetManager to refresh the widget, and
 * closes.
 */
package com.drasatro.duck.feature.widget.miui.fast

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.AppWidgetColorRVAdapter
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import kotlinx.android.synthetic.main.fragment_widget_setting_miui_fast.*
import kotlinx.coroutines.launch

class MiuiFastConfigActivity : BaseActivity2() {
    companion object {

        /**
         * Type keys stored in the widget's data field; getResByType maps each to a preview icon
         * and label.
         */
        const val TYPE_BILL = "bill"
        const val TYPE_CHART = "chart"
        const val TYPE_SEARCH = "search"
        const val TYPE_CAPITAL = "capital"
        const val TYPE_BUDGET = "budget"
        const val TYPE_EXPORT = "export"

        /**
         * Returns a plain intent, not a pending one, that opens this screen for the given widget
         * id; NEW_TASK together with MULTIPLE_TASK starts it in a new task on each launch.
         */
        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            val intent = Intent(context, MiuiFastConfigActivity::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return intent
        }

        fun toUri(): Uri {
            return Uri.Builder()
                .scheme(string(R.string.scheme))
                .authority(string(R.string.host))
                .appendPath("feature")
                .appendPath("widget")
                .appendPath("miui")
                .appendPath("fast")
                .appendPath("MiuiFastConfigActivity")
                .build()
        }

        /**
         * Any unknown type string falls into the else branch and renders the same as TYPE_EXPORT.
         */
        fun getResByType(type: String): Pair<Int, String> {
            return when (type) {
                TYPE_BILL -> R.mipmap.ic_miui_fast_bill to "记账"
                TYPE_CHART -> R.mipmap.ic_miui_fast_chart to "统计"
                TYPE_SEARCH -> R.mipmap.ic_miui_fast_search to "搜索"
                TYPE_CAPITAL -> R.mipmap.ic_miui_fast_capital to "资产"
                TYPE_BUDGET -> R.mipmap.ic_miui_fast_budget to "预算"
                TYPE_EXPORT -> R.mipmap.ic_miui_fast_export to "导出"
                else -> R.mipmap.ic_miui_fast_export to "导出"
            }
        }
    }

    lateinit var widgetBean: WidgetBean

    val dataManager = StaticDataManager.getInstance()

    /**
     * Colors left out of the picker; the filter below checks each entry as a substring of this
     * whole string, so an entry is dropped when its text appears anywhere in it.
     */
    val filterNotColor = "#FFFFFF、#F1E5D6、#FFD8D8、#EACAE2、#C7E5FF"

    val colors by lazy { getStringArray(R.array.app_widget_colors).filter { !filterNotColor.contains(it) }.toMutableList() }

    val colorAdapter = AppWidgetColorRVAdapter()

    /**
     * Ordered list of type keys; its order decides which preview slot each shortcut fills, and
     * clickItem keeps its size between 2 and 4 once it starts in that range.
     */
    var selectList = mutableListOf<String>()

    override fun isSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_widget_setting_miui_fast
    }

    override fun initView() {
        // Falls back to -1 when the launching intent carries no widget id; every other method
        // reads or writes this record.
        widgetBean = WidgetDBHelper.query(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        rv_color.adapter = colorAdapter

        rv_color.setFlingScale(0.5)
    }

    override fun loadData() {
        launch {
            colorAdapter.setNewInstance(colors)
            // textColor is stored without a leading '#', while adapter entries carry one, so the
            // prefix is added here and stripped again in the color click listener.
            colorAdapter.selectedColor = "#${widgetBean.textColor}"

            rv_color.scrollToPosition(colors.indexOf(colorAdapter.selectedColor))

            // A non-empty value is the comma-joined form written by the complete button; an empty
            // one gets bill, search, chart and capital, in that order.
            if (widgetBean.data.isNotEmpty()) {
                selectList = widgetBean.data.split(",").toMutableList()
            } else {
                selectList.add(TYPE_BILL)
                selectList.add(TYPE_SEARCH)
                selectList.add(TYPE_CHART)
                selectList.add(TYPE_CAPITAL)
            }

            loadSelect()
            loadPreview()
            refreshColor()
        }
    }

    override fun initListener() {
        iv_complete.setOnClickListener {
            // Saves the selection in its current order, e.g. [bill, chart, search] becomes
            // "bill,chart,search", which loadData splits back apart.
            widgetBean.data = selectList.joinToString(",")

            WidgetDBHelper.update(widgetBean)

            WidgetManager.refresh(widgetBean.widgetId, "com.drasatro.duck.action.MIUI_FAST_UPDATE")

            finish()
        }
        ll_item_1.setOnClickListener {
            clickItem(MiuiFastConfigActivity.TYPE_BILL)
        }
        ll_item_2.setOnClickListener {
            clickItem(MiuiFastConfigActivity.TYPE_CHART)
        }
        ll_item_3.setOnClickListener {
            clickItem(MiuiFastConfigActivity.TYPE_SEARCH)
        }
        ll_item_4.setOnClickListener {
            clickItem(MiuiFastConfigActivity.TYPE_CAPITAL)
        }
        ll_item_5.setOnClickListener {
            clickItem(MiuiFastConfigActivity.TYPE_BUDGET)
        }
        ll_item_6.setOnClickListener {
            clickItem(MiuiFastConfigActivity.TYPE_EXPORT)
        }
        colorAdapter.setOnItemClickListener { _, _, position ->
            val item = colorAdapter.getItem(position)
            colorAdapter.selectedColor = item
            // Keeps the stored form without '#', e.g. "#FF8800" becomes "FF8800".
            widgetBean.textColor = item.substring(1)
            refreshColor()
        }
    }

    /**
     * Toggles a type on or off. Removal is refused at two items and adding at four; each refusal
     * shows a toast and leaves the list unchanged. For example, with [bill, search] a click on
     * bill only shows the minimum toast, while a click on budget appends it as the third slot. The
     * selection state and the preview are redrawn either way.
     */
    fun clickItem(data: String) {
        if (selectList.contains(data)) {
            if (selectList.size <= 2) {
                toast { "最少选择2个" }
            } else {
                selectList.remove(data)
            }
        } else {
            if (selectList.size >= 4) {
                toast { "最多选择4个" }
            } else {
                selectList.add(data)
            }
        }
        loadSelect()
        loadPreview()
    }

    /**
     * 加载选中状态
     */
    fun loadSelect() {
        val hasBill = selectList.contains(MiuiFastConfigActivity.TYPE_BILL)
        val hasChart = selectList.contains(MiuiFastConfigActivity.TYPE_CHART)
        val hasSearch = selectList.contains(MiuiFastConfigActivity.TYPE_SEARCH)
        val hasCapital = selectList.contains(MiuiFastConfigActivity.TYPE_CAPITAL)
        val hasBudget = selectList.contains(MiuiFastConfigActivity.TYPE_BUDGET)
        val hasExport = selectList.contains(MiuiFastConfigActivity.TYPE_EXPORT)

        // The indicator icon is gone for each unselected type, and each label's selected state
        // matches whether its type is in the list.
        iv_item_1.gone(!hasBill)
        iv_item_2.gone(!hasChart)
        iv_item_3.gone(!hasSearch)
        iv_item_4.gone(!hasCapital)
        iv_item_5.gone(!hasBudget)
        iv_item_6.gone(!hasExport)

        tv_item_1.isSelected = hasBill
        tv_item_2.isSelected = hasChart
        tv_item_3.isSelected = hasSearch
        tv_item_4.isSelected = hasCapital
        tv_item_5.isSelected = hasBudget
        tv_item_6.isSelected = hasExport
    }

    fun refreshColor() {
        // Expects textColor as six hex digits; the "20" prefix yields an ARGB value with alpha
        // 0x20 (32 of 255). So "FF8800" gives solid #FF8800 for text and icons and a faint
        // #20FF8800 for the tile backgrounds and border.
        val color = Color.parseColor("#${widgetBean.textColor}")
        val alphaColor = Color.parseColor("#20${widgetBean.textColor}")
        tv_1.setTextColor(color)
        tv_2.setTextColor(color)
        tv_3.setTextColor(color)
        tv_4.setTextColor(color)

        iv_1.drawable.tint(color)
        iv_2.drawable.tint(color)
        iv_3.drawable.tint(color)
        iv_4.drawable.tint(color)

        iv_bg_1.drawable.tint(alphaColor)
        iv_bg_2.drawable.tint(alphaColor)
        iv_bg_3.drawable.tint(alphaColor)
        iv_bg_4.drawable.tint(alphaColor)
        iv_border.drawable.tint(alphaColor)
    }

    fun loadPreview() {
        // Hides every slot first and then reveals only as many as selectList holds, so a shortcut
        // removed since the last render does not stay visible.
        ll_error.gone(true)
        ll_root.gone(false)
        fl_1.invisible(true)
        fl_2.invisible(true)
        fl_3.invisible(true)
        fl_4.invisible(true)
        ll_3_4.gone(true)

        // With one or two items only the first row shows, padded by the top and bottom spaces.
        // From three items on, the spaces go and the second row appears. For example, three items
        // show fl_1 to fl_3 while fl_4 stays invisible and keeps its place in the row.
        if (selectList.size > 0) {
            space_top.gone(false)
            space_bottom.gone(false)
            fl_1.invisible(false)
            val pair1 = getResByType(selectList[0])
            iv_1.setImageResource(pair1.first)
            tv_1.text = pair1.second
        }

        if (selectList.size > 1) {
            fl_2.invisible(false)
            val pair2 = getResByType(selectList[1])
            iv_2.setImageResource(pair2.first)
            tv_2.text = pair2.second
        }

        if (selectList.size > 2) {
            space_top.gone(true)
            space_bottom.gone(true)
            ll_3_4.gone(false)
            fl_3.invisible(false)
            val pair3 = getResByType(selectList[2])
            iv_3.setImageResource(pair3.first)
            tv_3.text = pair3.second
        }

        if (selectList.size > 3) {
            fl_4.invisible(false)
            val pair4 = getResByType(selectList[3])
            iv_4.setImageResource(pair4.first)
            tv_4.text = pair4.second
        }

        // Reapplies the current tint to the icons just set by setImageResource.
        refreshColor()
    }
}
