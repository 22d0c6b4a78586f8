/*
 * Builds the chart screen's multi-type list: category ratio rows that expand into child and tag
 * sub-lists, a pie chart card, tag ratio rows, a pair of linked line charts, a summary card and a
 * spacer. When a holder for type 3 or 1 is created, onItemViewHolderCreated configures its charts
 * and listeners once; convert then fills every holder with data on each bind. The line charts,
 * their markers, the highlighted x positions and the selection flags live on the adapter, so a
 * data reload can restore the last highlighted point. The caller sets sumAmount, tagSumAmount and
 * pieType before binding, because rows compute percentages and fold rules from them. Taps are
 * reported through itemChildClickListener or changeCategoryPieTypeListener, or they open
 * BillList2Activity.
 */
package com.drasatro.duck.feature.chart2

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.pxToDp
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView
import com.drasatro.duck.widget.LineChartMarker
import com.drasatro.duck.widget.LineProgress
import com.drasatro.duck.widget.MyLineChart
import com.drasatro.duck.widget.MyPieChart
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Calendar

import kotlin.math.pow

/**
 * dateIndex picks the period: 0 uses day spans and day labels, 1 uses month labels, and 2 gives
 * the summary title "自定义". Wherever this adapter chooses between them, index 0 gives expense
 * wording and bill-list type 1, and any other value gives income wording and type 2.
 */
class ChartRVAdapter(
    val context_: BaseActivity2,
    val dateIndex: Int,
    val index: Int
) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    /**
     * Registers view types 0 through 5, each with its own layout. Every item's itemType must be
     * one of these values, because convert casts the item to the bean matching its type.
     */
    init {
        addItemType(0,
                    R.layout.item_chart
        )

        addItemType(1,
                    R.layout.item_chart_pie_chart
        )

        addItemType(2,
                    R.layout.item_chart_tag
        )

        addItemType(3,
                    R.layout.item_chart_line_chart
        )
        addItemType(4,
                    R.layout.item_chart_summary
        )
        addItemType(5,
                    R.layout.item_chart_space
        )
    }

    /**
     * Assigned only when a type-3 holder is created, and convert and loadLineChartData use it
     * afterwards. If more than one type-3 holder is ever created, these fields hold the most
     * recent one.
     */
    lateinit var lineChart: MyLineChart
    lateinit var lineChart2: MyLineChart
    var isInit = false

    /**
     * Denominator for category row percentages. When it is 0, rows show 0 instead of dividing.
     * Example: amount 25 with sumAmount 100 gives 0.25, which df shows as "25%".
     */
    var sumAmount = 0.0

    /**
     * Denominator for the fraction shown in tag rows (type 2).
     */
    var tagSumAmount = 0.0

    /**
     * The % suffix makes DecimalFormat multiply by 100 and keep at most two decimals, so 0.1234
     * shows as "12.34%" and 0.5 as "50%".
     */
    var df = DecimalFormat("#.##%")

    /**
     * Maps progress position 1f to the light theme color at 23% alpha, so the whole bar fill uses
     * one color. loadSkin rebuilds it because the theme color can change.
     */
    var progressColor: Map<Float, Int> = mapOf(
        Pair(1f, SkinManager.colorThemeLight().alpha(0.23f))
    )

    var childProgressColor: Map<Float, Int> = mapOf(
        Pair(1f, R.color.gray_E8EAED.color())
    )

    /**
     * Transparent track behind the progress fill in the category and tag rows.
     */
    var backgroundColor: Map<Float, Int> = mapOf(
        Pair(1f, R.color.transparent.color())
    )

    val dataManager = StaticDataManager.getInstance()

    /**
     * Starts true so the first data load automatically highlights the current day or month.
     * onNothingSelected clears it, so later reloads leave the chart unhighlighted until the user
     * picks a point.
     */
    private var highLightSelected = true

    /**
     * Same flag as highLightSelected, but for lineChart2.
     */
    private var highLightSelected2 = true

    /**
     * Only progressColor depends on the skin here. Rows already on screen pick up the new color on
     * their next bind.
     */
    fun loadSkin() {
        progressColor = mapOf(
            Pair(1f, SkinManager.colorThemeLight().alpha(0.23f))
        )
    }

    /**
     * Runs once per newly inflated holder, not on every bind. Chart setup and click listeners
     * placed here are therefore not rebuilt for each item.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        when (viewType) {
            3 -> {
                // The markers must exist before convert binds a type-3 item, because that bind
                // calls marker.setAllDays.
                marker = LineChartMarker(context_)
                marker2 = LineChartMarker(context_)
                marker.setType(dateIndex)
                marker2.setType(dateIndex)
                lineChart = viewHolder.getView(R.id.line_chart)
                lineChart2 = viewHolder.getView(R.id.line_chart2)
                initLineChart(lineChart, marker)
                initLineChart(lineChart2, marker2)
                // For day mode, the x index counts days from the cycle start day. Example:
                // startDay 10 and today 25 give 15. If today is 3, the raw value -7 is negative,
                // so the previous month's length is added: 31 + 3 - 10 = 24.
                if (dateIndex == 0) {
                    var dayIndex = DateUtil.getCurrentDay() - dataManager.startDay
                    if (dayIndex < 0) {
                        val cd = Calendar.getInstance()
                        cd.add(Calendar.MONTH, -1)
                        dayIndex =
                            cd.getActualMaximum(Calendar.DAY_OF_MONTH) + (DateUtil.getCurrentDay()) - dataManager.startDay
                    }
                    highLightX = dayIndex.toFloat()
                } else if (dateIndex == 1) {
                    // For month mode the x index is the zero-based month, so March (month 3) gives
                    // 2.
                    highLightX = (DateUtil.getCurrentMonth() - 1).toFloat()
                }
                // Both charts start highlighted at the same x position.
                highLightX2 = highLightX
                val btnChangeChartType = viewHolder.getView<TextView>(R.id.tv_btn)
                var tv = viewHolder.getView<TextView>(cn.smssdk.gui.R.id.tv_title)
                btnChangeChartType.compoundDrawables[0]?.setTint(SkinManager.textLevel7())
                btnChangeChartType.setTextColor(SkinManager.textLevel7())
                btnChangeChartType.background.tint(SkinManager.buttonChoose())
                // When selected, the button hides lineChart and shows lineChart2. The button text
                // then names the mode the user can switch to ("整体"/"相对"), and the title names the
                // chart currently shown.
                btnChangeChartType.setOnClickListener {
                    btnChangeChartType.isSelected = !btnChangeChartType.isSelected
                    lineChart.invisible(btnChangeChartType.isSelected)
                    lineChart2.invisible(!btnChangeChartType.isSelected)
                    if (btnChangeChartType.isSelected) {
                        btnChangeChartType.text = "整体"
                        tv.text = "相对趋势"
                    } else {
                        btnChangeChartType.text = "相对"
                        tv.text = "整体趋势"
                    }
                }
                // 防止两个图表联动高亮时互相循环触发
                var hl1 = false
                var hl2 = false
                // Stores the picked x and refreshes the marker, then highlights the same x on
                // lineChart2 using that chart's own y value. This relies on each entry's x
                // equaling its index in the data set.
                lineChart.setOnChartValueSelectedListener(object :
                                                              OnChartValueSelectedListener {
                    override fun onValueSelected(
                        e: Entry,
                        h: Highlight?
                    ) {
                        highLightSelected = true
                        highLightX = e.x
                        marker.refreshContent(e, h)
                        // The hl1/hl2 pair is checked before mirroring. If the mirrored
                        // highlightValue notifies lineChart2's listener, hl1 is still true at that
                        // moment, so the other chart updates its own state but does not mirror
                        // back.
                        if (!hl2 && !hl1) {
                            hl1 = true
                            val ld = lineChart2.data
                            if (ld != null) {
                                val dataSet = ld.dataSets[0]
                                val lds = (dataSet as LineDataSet).values
                                lineChart2.highlightValue(
                                    highLightX,
                                    lds[highLightX.toInt()].y,
                                    0
                                )
                            }
                            hl1 = false
                        }
                    }

                    // Clearing the flag stops loadLineChartData from restoring a highlight on the
                    // next reload.
                    override fun onNothingSelected() {
                        highLightSelected = false
                    }
                })
                lineChart2.setOnChartValueSelectedListener(object :
                                                               OnChartValueSelectedListener {
                    override fun onValueSelected(
                        e: Entry,
                        h: Highlight?
                    ) {
                        highLightSelected2 = true
                        highLightX2 = e.x
                        marker2.refreshContent(e, h)
                        if (!hl2 && !hl1) {
                            hl2 = true
                            val ld = lineChart.data
                            if (ld != null) {
                                val dataSet = ld.dataSets[0]
                                val lds = (dataSet as LineDataSet).values
                                lineChart.highlightValue(
                                    highLightX2,
                                    lds[highLightX2.toInt()].y,
                                    0
                                )
                            }
                            hl2 = false
                        }
                    }

                    override fun onNothingSelected() {
                        highLightSelected2 = false
                    }
                })

                // The marker passes its date value. In day mode, daySpan gives a one-day range and
                // the title uses the year-month-day format. Otherwise getMonthLimit builds the
                // cycle range from startDay and the title uses the year-month format. The event is
                // then logged and the bill list opens with type 1 and the expense/income code.
                marker.setOnMarker2ClickListener {
                    val dateSpanTitle =
                        if (dateIndex == 0) {
                            val ds = it.daySpan()
                            Pair(
                                arrayOf(ds.first, ds.second),
                                TimeUtils.format(
                                    ds.first,
                                    TimeUtils.getCHYearMonthDayFormat()
                                )
                            )
                        } else {
                            val dateSpan = DuckUtils.getMonthLimit(it, dataManager.startDay)
                            Pair(
                                dateSpan,
                                TimeUtils.format(dateSpan[0], TimeUtils.getCHYearMonthFormat())
                            )
                        }
                    val dateSpan = dateSpanTitle.first
                    val title = dateSpanTitle.second

                    UMUtils.onEvent(
                        "chart_trend_detail",
                        UMUtils.getStatisticsTypeName(dateIndex)
                    )

                    BillList2Activity.start(
                        context_,
                        1,
                        dateSpan,
                        null,
                        null,
                        if (index == 0) 1 else 2,
                        title
                    )
                }

                // Same flow as the first marker, so a tap opens the same bill list from either
                // chart.
                marker2.setOnMarker2ClickListener {
                    val dateSpanTitle =
                        if (dateIndex == 0) {
                            val ds = it.daySpan()
                            Pair(
                                arrayOf(ds.first, ds.second),
                                TimeUtils.format(
                                    ds.first,
                                    TimeUtils.getCHYearMonthDayFormat()
                                )
                            )
                        } else {
                            val dateSpan = DuckUtils.getMonthLimit(it, dataManager.startDay)
                            Pair(
                                dateSpan,
                                TimeUtils.format(dateSpan[0], TimeUtils.getCHYearMonthFormat())
                            )
                        }
                    val dateSpan = dateSpanTitle.first
                    val title = dateSpanTitle.second

                    UMUtils.onEvent(
                        "chart_trend_detail",
                        UMUtils.getStatisticsTypeName(dateIndex)
                    )

                    BillList2Activity.start(
                        context_,
                        1,
                        dateSpan,
                        null,
                        null,
                        if (index == 0) 1 else 2,
                        title
                    )
                }
            }
            // The pie chart is configured once here. The type-switch button only invokes
            // changeCategoryPieTypeListener, so it does nothing until the caller sets that
            // listener.
            1 -> {
                val pieChart: PieChart =
                    viewHolder.getView(R.id.pie_chart)
                initPieChart(pieChart)
                val btnChangeChartType = viewHolder.getView<TextView>(R.id.tv_btn)
                btnChangeChartType.setOnClickListener {
                    changeCategoryPieTypeListener?.invoke()
                }
                btnChangeChartType.compoundDrawables[0]?.setTint(SkinManager.textLevel7())
                btnChangeChartType.setTextColor(SkinManager.textLevel7())
                btnChangeChartType.background.tint(SkinManager.buttonChoose())
            }
        }
    }

    /**
     * Applies the child skin to every item view before filling the row by type. Listeners set
     * below replace those left by the item this holder showed before.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        holder.itemView.run {
            context_.loadChildSkin(this)
        }
        when (holder.itemViewType) {
            0 -> {
                val pt = (item as RatioChartBean)
                holder.setVisible(
                    R.id.line,
                    this.data.get(holder.adapterPosition) is RatioChartBean
                )
                holder.getView<CategoryView>(R.id.category_view).setCategory(pt.category)
                val llChildCount = holder.getView<LinearLayout>(R.id.ll_child_count)
                val tvChildCount = holder.getView<TextView>(R.id.tv_child_count)
                val ivFold = holder.getView<ImageView>(R.id.iv_fold)
                // The row's share of sumAmount. The same value drives both the bar and the percent
                // text.
                val present =
                    if (sumAmount == 0.0) 0f else pt.amount.divide(sumAmount).toFloat()
                val lineProgress = holder.getView<LineProgress>(R.id.line_progress)
                lineProgress.setProgressColors(progressColor)
                lineProgress.setBackgroundColors(backgroundColor)
                lineProgress.setPresent(present)
                holder.setText(cn.smssdk.gui.R.id.tv_name, pt.category.name)
                    .setText(R.id.tv_percent, df.format(present))
                    .setText(
                        R.id.tv_total_amount,
                        pt.amount.string()
                    )
                    .setText(R.id.tv_count, "(" + pt.size + "笔)")
                val color = pt.category.colorHex.hex2Color()

                val llChildren = holder.getView<LinearLayout>(R.id.ll_children)
                val vb = holder.getView<View>(R.id.view_children_bottom)
                val clChildList = holder.getView<ConstraintLayout>(R.id.cl_child_list)
                val clTagList = holder.getView<ConstraintLayout>(R.id.cl_tag_list)
                val recycleView = holder.getView<RecyclerView>(R.id.recycler_view)
                val recycleView2 = holder.getView<RecyclerView>(R.id.recycler_view2)
                // canFold is true when pieType is 1, or when the category has no children, exactly
                // one child, or secondary categories turned off. In those cases no child list is
                // shown.
                val canFold =
                    if (pieType == 1) true else pt.children == null || pt.children!!.isEmpty() || !isOpenSecondary() || pt.children!!.size == 1
                // isTagEmpty treats a null tag list the same as an empty one.
                val isTagEmpty = pt.tags == null || pt.tags!!.isEmpty()
                // The fold state is stored on the bean itself (pt.fold), so it survives holder
                // recycling. The bind code below reads it again to set visibility and the icon.
                val fold = {
                    pt.fold = !pt.fold
                    llChildren.gone(pt.fold)
                    vb.gone(pt.fold)
                    ivFold.setImageResource(if (pt.fold) R.mipmap.ic_chart_unfold else R.mipmap.ic_chart_fold)
                    ivFold.drawable.tint(color)
                    UMUtils.onEvent("chart_class_fold", if (index == 0) "支出" else "收入")
                }
                holder.getView<View>(R.id.category_view).setOnClickListener {
                    // When the row has neither children nor tags to expand, tapping the category
                    // icon reports the row like a whole-row tap instead of toggling.
                    if (canFold && isTagEmpty) {
                        itemChildClickListener?.invoke(
                            false,
                            pt
                        )
                    } else {
                        fold()
                    }
                }
                // A whole-row tap reports false with the category bean.
                holder.itemView.setOnClickListener { //跳转统计详情
                    itemChildClickListener?.invoke(
                        false,
                        pt
                    )
                }

                ivFold.setImageResource(if (pt.fold) R.mipmap.ic_chart_unfold else R.mipmap.ic_chart_fold)
                ivFold.drawable.tint(color)
                // The children area is hidden when folded, and also when there is nothing to show
                // at all.
                llChildren.gone(pt.fold || (canFold && isTagEmpty))
                vb.gone(pt.fold || (canFold && isTagEmpty))
                llChildCount.gone(canFold && isTagEmpty)
                // Both sub-lists are hidden first and shown again below only when they have data.
                // This stops a recycled holder from showing the previous item's lists.
                clChildList.gone(true)
                clTagList.gone(true)
                // Without a child list the fold icon is centered. With one, it sits at the bottom
                // with a 2.5dp margin.
                val lp = ivFold.layoutParams as LinearLayout.LayoutParams
                lp.apply {
                    bottomMargin = if (canFold) 0 else 2.5.dp
                    gravity = if (canFold) Gravity.CENTER else Gravity.BOTTOM
                }
                // A new tag adapter is made on each bind and laid out with flexbox. Tapping a tag
                // reports true with the tag bean.
                if (!isTagEmpty) {
                    clTagList.gone(false)
                    val adapter = ChartCategoryTagRVAdapter()
                    recycleView2.layoutManager = FlexboxLayoutManager(this.context)
                    recycleView2.adapter = adapter
                    adapter.setNewInstance(pt.tags!!.toMutableList())
                    adapter.setOnItemClickListener { _, _, position ->
                        itemChildClickListener?.invoke(
                            true,
                            adapter.getItem(position)
                        )
                    }
                }
                // The child adapter gets two denominators. Its bars use childSumAmount (share
                // within this category), and its percent text uses sumAmount (share of the overall
                // total).
                if (!canFold) {
                    clChildList.gone(false)
                    val adapter = ChartCategoryChildRVAdapter()
                    recycleView.layoutManager = LinearLayoutManager(this.context)
                    recycleView.adapter = adapter
                    adapter.sumAmount = sumAmount
                    adapter.childSumAmount = pt.childSumAmount
                    adapter.setNewInstance(pt.children!!.toMutableList())
                    tvChildCount.text = pt.children!!.size.toString()
                    tvChildCount.setTextColor(color)
                    adapter.setOnItemClickListener { _, _, position ->
                        itemChildClickListener?.invoke(
                            true,
                            adapter.getItem(position)
                        )
                    }
                } else {
                    tvChildCount.text = ""
                }
            }
            // The title and button depend on the chart content. For pt.type 0 (categories) with
            // secondary categories on, pieType switches between the two labels and the button is
            // shown. With secondary categories off there is just one category title. Any other
            // type is tag statistics, and the button is hidden.
            1 -> {
                val pt = (item as ChartPieChartBean)
                val tvButton = holder.getView<TextView>(R.id.tv_btn)
                val tvTitle = holder.getView<TextView>(cn.smssdk.gui.R.id.tv_title)
                val viewBar = holder.getView<View>(R.id.view_bar)
                if (pt.type == 0) {
                    if (isOpenSecondary()) {
                        if (pt.pieType == 0) {
                            tvButton.text = "小类"
                            tvTitle.text = "大类统计"
                        } else {
                            tvButton.text = "大类"
                            tvTitle.text = "小类统计"
                        }
                        tvButton.gone(false)
                    } else {
                        tvTitle.text = "分类统计"
                        tvButton.gone(true)
                    }
                } else {
                    tvTitle.text = "标签统计"
                    tvButton.gone(true)
                }
                viewBar.background.tint(SkinManager.colorThemeLight())
                val pieChart: MyPieChart =
                    holder.getView(R.id.pie_chart)
                val tvCategoryAmount = holder.getView<TextView>(R.id.tv_category_amount)
                val tvCategoryName = holder.getView<TextView>(R.id.tv_category_name)
                // Clears any highlight left from an earlier bind. The center texts are reset to
                // the totals just below, so no slice appears selected.
                pieChart.highlightValue(null)
                var pieDataSet = PieDataSet(pt.pieData, "")
                pieDataSet.colors = pt.colors
                pieDataSet.sliceSpace = 1f
                pieDataSet.valueTextColor = SkinManager.textLevel2()
                pieDataSet.valueTextSize = 10f
                pieDataSet.isUsingSliceColorAsValueLineColor = true
                pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                val pieData = PieData(pieDataSet)
                pieData.setDrawValues(true)
                pieChart.data = pieData
                pieChart.invalidate()
                // The center shows the overall total until a slice is selected.
                tvCategoryAmount.text = pt.sumAmount.string()
                tvCategoryName.text = if (index == 0) "总支出" else "总收入"
                // Slice labels hold two parts joined by "#DUCK#". For type 1 the first part is an
                // integer color and the second a name: "123#DUCK#Travel" shows "Travel" in color
                // 123. Otherwise the first part is a key into categoryMap, and a missing key
                // leaves the text unchanged.
                pieChart.setOnChartValueSelectedListener(object :
                                                             OnChartValueSelectedListener {
                    override fun onValueSelected(
                        e: Entry,
                        h: Highlight
                    ) {
                        pieHighLightSelected = true
                        val pe = e as PieEntry
                        tvCategoryAmount.text = pe.value.toDouble().string()
                        val label = pe.label.split("#DUCK#")
                        if (pt.type == 1) {
                            tvCategoryName.text = label[1]
                            tvCategoryName.setTextColor(label[0].toInt())
                        } else {
                            val tag = dataManager.categoryMap[label[0]]
                            tag?.run {
                                tvCategoryName.text = this.name
                                tvCategoryName.setTextColor(colorHex.hex2Color())
                            }
                        }
                    }

                    // Deselecting restores the total label, the default text color and the overall
                    // sum.
                    override fun onNothingSelected() {
                        pieHighLightSelected = false
                        tvCategoryName.text = if (index == 0) "总支出" else "总收入"
                        tvCategoryName.setTextColor(SkinManager.textLevel8())
                        tvCategoryAmount.text = pt.sumAmount.string()
                    }
                })
            }
            // Tag row: the percent is the tag's amount divided by tagSumAmount. Tapping the row
            // reports true with the tag bean.
            2 -> {
                val pt = (item as ChartTagBean)
                holder.getView<View>(R.id.line)
                    .invisible(
                        holder.adapterPosition == data.size
                    )
                holder.getView<View>(R.id.point).background.tint(pt.color)
                val present =
                    if (sumAmount == 0.0) 0f else pt.amount.divide(tagSumAmount).toFloat()
                val lineProgress = holder.getView<LineProgress>(R.id.line_progress)
                lineProgress.setProgressColors(progressColor)
                lineProgress.setBackgroundColors(backgroundColor)
                lineProgress.setPresent(present)
                holder.setText(cn.smssdk.gui.R.id.tv_name, pt.tag.name)
                    .setText(R.id.tv_percent, df.format(present))
                    .setText(R.id.tv_total_amount, pt.amount.string())
                    .setText(R.id.tv_count, "(" + pt.size + "笔)")
                holder.itemView.setOnClickListener {
                    itemChildClickListener?.invoke(
                        true,
                        pt
                    )
                }
            }
            // Both chart beans must be non-null here. The days lists feed the markers and the
            // x-axis labels. lineChart2MaxAmount must be set before loading, because lineChart2's
            // y-axis formatter reads it when the chart redraws.
            3 -> {
                val pt = (item as ChartLineChartBean)
                val lineChartBean = pt.lineChartData!!
                val lineChart2Bean = pt.lineChart2Data!!
                marker.setAllDays(lineChartBean.days)
                marker2.setAllDays(lineChart2Bean.days)
                marker2.relationAmount = lineChart2Bean.daysAmount
                lineChart2MaxAmount = lineChart2Bean.maxAmount
                loadLineChartData(lineChart, lineChartBean.list, lineChartBean.max)
                loadLineChartData(lineChart2, lineChart2Bean.list, lineChart2Bean.max)
            }
            // Summary card: each amount row (interest, fee, refund, discount) is hidden when its
            // value is exactly 0.0. Labels switch between expense and income wording by index.
            4 -> {
                val pt = item as ChartSummaryBean
                val tvAmount = holder.getView<TextView>(R.id.tv_ave_value)
                holder.getView<TextView>(R.id.tv_divi_anchor)
                    .run {
                        background.tint(SkinManager.colorThemeDark().alpha(0.1f))
                    }
                holder.getView<TextView>(R.id.tv_fee_anchor)
                    .run {
                        background.tint(SkinManager.colorThemeDark().alpha(0.1f))
                    }
                holder.getView<TextView>(R.id.tv_ave_anchor)
                    .run {
                        background.tint(SkinManager.colorThemeDark().alpha(0.1f))
                    }
                holder.getView<TextView>(R.id.tv_count_anchor)
                    .run {
                        background.tint(SkinManager.colorThemeDark().alpha(0.1f))
                    }
                holder.getView<TextView>(R.id.tv_discount_anchor)
                    .run {
                        background.tint(SkinManager.colorThemeDark().alpha(0.1f))
                    }
                holder.getView<TextView>(R.id.tv_refund_anchor)
                    .run {
                        background.tint(SkinManager.colorThemeDark().alpha(0.1f))
                    }
                val anchor = if (index == 0) "支出笔数" else "收入笔数"
                val anchor7 = if (index == 0) "利息支出" else "利息收入"
                val anchor2 = if (index == 0) "日均支出" else "日均收入"
                val anchor3 = if (index == 0) "优惠支出" else "优惠收入"
                TLog.e("logcat", "discountAmount:${pt.discountAmount}")

                holder.setText(R.id.tv_divi_anchor, anchor7)
                    .setGone(R.id.ll_divi, pt.diviAmount == 0.0)
                    .setText(R.id.tv_divi_value, pt.diviAmount.string())
                    .setGone(R.id.ll_fee, pt.feeAmount == 0.0)
                    .setText(R.id.tv_fee_value, pt.feeAmount.string())
                    .setText(R.id.tv_fee_anchor, "手续费")
                    .setGone(R.id.ll_refund, pt.refundAmount == 0.0)
                    .setText(R.id.tv_refund_value, pt.refundAmount.string())
                    .setText(R.id.tv_ave_anchor, anchor2)
                    .setText(R.id.tv_count_value, pt.count.toString())
                    .setText(R.id.tv_count_anchor, anchor)
                    .setGone(R.id.ll_discount, pt.discountAmount == 0.0)
                    .setText(R.id.tv_discount_anchor, anchor3)
                    .setText(R.id.tv_discount_value, pt.discountAmount.string())
                tvAmount.text = pt.aveAmount.string()
                // Tapping the average shows the text of its calculation as a toast.
                holder.getView<LinearLayout>(R.id.ll_ave).setOnClickListener {
                    toast {
                        pt.aveCalc
                    }
                }
                // Opens the bill list with type 4 for the whole period. The title is "自定义" for
                // dateIndex 2. Otherwise it is built from the span's start: year and month + 1 for
                // day mode, because Calendar.MONTH is zero-based (0 shows as "1月"), or the year
                // alone.
                holder.getView<LinearLayout>(R.id.ll_count).setOnClickListener {
                    UMUtils.onEvent("chart_data", anchor)
                    BillList2Activity.start(
                        context_, 4,
                        dataManager.getDateSpan(dateIndex),
                        null,
                        null,
                        if (index == 0) 1 else 2,
                        if (dateIndex == 2) "自定义" else (dataManager.getDateSpan(
                            dateIndex
                        )
                            .run {
                                if (dateIndex == 0) {
                                    val year = this[0].calendar().get(Calendar.YEAR)
                                    val month = this[0].calendar().get(Calendar.MONTH)
                                    year.toString() + "年" + (month + 1) + "月"
                                } else {
                                    val year = this[0].calendar().get(Calendar.YEAR)
                                    year.toString() + "年"
                                }
                            })
                    )
                }
                // Interest row opens the bill list with type 6, titled with the interest label.
                holder.getView<LinearLayout>(R.id.ll_divi).setOnClickListener {
                    UMUtils.onEvent("chart_data", anchor7)
                    BillList2Activity.start(
                        context_, 6,
                        dataManager.getDateSpan(dateIndex),
                        null,
                        null,
                        if (index == 0) 1 else 2,
                        anchor7
                    )
                }

                // Discount row uses type 14.
                holder.getView<LinearLayout>(R.id.ll_discount).setOnClickListener {
                    UMUtils.onEvent("chart_data", anchor3)
                    BillList2Activity.start(
                        context_, 14,
                        dataManager.getDateSpan(dateIndex),
                        null,
                        null,
                        if (index == 0) 1 else 2,
                        anchor3
                    )
                }

                // The refund row always opens with income code 2, whatever the value of index.
                holder.getView<LinearLayout>(R.id.ll_refund).setOnClickListener {
                    UMUtils.onEvent("chart_data", "退款收入")
                    BillList2Activity.start(
                        context_, 9,
                        dataManager.getDateSpan(dateIndex),
                        null,
                        null,
                        2,
                        "退款收入"
                    )
                }

                // Fee row uses type 5. Its label is "手续费" for expense and "优惠" otherwise, used for
                // both the event and the title.
                holder.getView<LinearLayout>(R.id.ll_fee).setOnClickListener {
                    val anchor = if (index == 0) "手续费" else "优惠"
                    UMUtils.onEvent("chart_data", anchor)
                    BillList2Activity.start(
                        context_, 5,
                        dataManager.getDateSpan(dateIndex),
                        null,
                        null,
                        if (index == 0) 1 else 2,
                        anchor
                    )
                }
            }
            // The spacer only takes the card background color.
            5 -> {
                holder.getView<View>(R.id.view)
                    .background.tint(
                        SkinManager.colorCardBackground()
                    )
            }
        }
    }

    /**
     * Last highlighted x on lineChart. It is set at holder creation, updated by selection, and
     * clamped into range by loadLineChartData.
     */
    private var highLightX = 0f

    private var highLightX2 = 0f

    lateinit var marker: LineChartMarker

    lateinit var marker2: LineChartMarker

    private var pieHighLightSelected = false

    private var pieHighLightSelected2 = false

    /**
     * Read by lineChart2's y-axis formatter to turn axis steps 1 to 3 into amounts.
     */
    private var lineChart2MaxAmount = 0.0

    private var autoSelectHighLight = false

    private var autoSelectHighLight2 = false

    /**
     * Called by the pie card's switch button. The caller is expected to change pieType and refresh
     * the list.
     */
    var changeCategoryPieTypeListener: (() -> Unit)? = null

    private fun initPieChart(pieChart: PieChart) {
        pieChart.legend.isEnabled = false
        pieChart.description.isEnabled = false
        pieChart.setDrawCenterText(false)
        pieChart.setTransparentCircleAlpha(1)
        pieChart.setHoleColor(Color.TRANSPARENT)
        // The hole size comes from screen width. Example: 1080px width with 36dp = 108px gives 972
        // × 0.1797502 ≈ 174.7px, which pxToDp converts before it is passed in.
        pieChart.holeRadius = pxToDp((screenWidth - 36.dp) * 0.1797502f)
        pieChart.setExtraOffsets(0f, pxToDp(40f), 0f, pxToDp(40f))

    }

    /**
     * A value of 1 makes every category row count as canFold, which hides the child lists.
     */
    var pieType = 0

    /**
     * Applies shared styling to a line chart and installs its x and y label formatters. The marker
     * passed in supplies the day list used for x labels.
     */
    private fun initLineChart(lineChart: MyLineChart, marker: LineChartMarker) {
        lineChart.setExtraOffsets(5f, 52f, 15f, 5f)
        lineChart.axisRight.isEnabled = false
        lineChart.legend.isEnabled = false
        lineChart.description.isEnabled = false
        lineChart.isScaleEnabled = false
        lineChart.setNoDataText("")

        lineChart.marker = marker
        val xAxis = lineChart.xAxis
        xAxis.axisLineColor = R.color.transparent.color()
        xAxis.textSize = 11f
        xAxis.textColor = SkinManager.textLevel8()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false) //z主  网格线
        // Returns an empty label when the marker has no days or the index is past the end. In day
        // mode, every 5th index and the last index show the day: for 30 days, 0, 5, …, 25 and 29.
        // In month mode, only indexes 0, 2, 5, 8 and 11 show the month.
        xAxis.valueFormatter = object : LargeValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt();
                return if (marker.getAllDays() == null || index > marker.getAllDays().size - 1) ""
                else
                    return if (dateIndex == 0) {
                        if (index % 5 == 0 || index == marker.getAllDays().size - 1) TimeUtils.format(
                            marker.getAllDays()[index],
                            TimeUtils.getddFormat()
                        ) else ""
                    } else {
                        when (index) {
                            0, 2, 5, 8, 11 -> TimeUtils.format(marker.getAllDays()[index], TimeUtils.getMMFormat())
                            else -> ""
                        }
                    }
            }
        }

        //Y轴
        val leftAis = lineChart.axisLeft
        // The y axis starts at 0 and uses exactly 4 labels spread over the range.
        leftAis.axisMinimum = 0f
        leftAis.setLabelCount(4, true)
        leftAis.textSize = 11f
        leftAis.textColor = SkinManager.textLevel8()
        leftAis.setDrawZeroLine(true)
        leftAis.gridLineWidth = 0.33f
        leftAis.gridColor = SkinManager.bgBase()
        leftAis.zeroLineColor = R.color.blue_C4D2FF.color()
        leftAis.zeroLineWidth = 1f
        // This identity check works because lineChart2 is assigned before initLineChart is called
        // for it in onItemViewHolderCreated.
        if (lineChart == this.lineChart2) {
            // 刻度 1、2、3 分别对应最大金额的 1/3、2/3、1 次幂
            leftAis.valueFormatter = object : LargeValueFormatter() {
                override fun getFormattedValue(value_: Float): String {
                    // Axis steps 1, 2 and 3 map to max^(1/3), max^(2/3) and max. With max 8000
                    // they label 20, 400 and 8000. Any other value maps to 0.
                    val value = when (value_) {
                        1f -> {
                            lineChart2MaxAmount.pow(1 / 3.0).toFloat()
                        }
                        2f -> {
                            lineChart2MaxAmount.pow(2 / 3.0).toFloat()
                        }
                        3f -> {
                            lineChart2MaxAmount.toFloat()
                        }
                        else -> 0f
                    }
                    // Values within ±999 keep one decimal with ".0" dropped (12.0 → "12", 12.5 →
                    // "12.5"). Values up to ±999999 become thousands with "k" (8000 → "8k", 1250 →
                    // "1.3k" under HALF_UP). Larger values are truncated to whole millions
                    // (2500000 → "2m").
                    if (-999 <= value && value <= 999)
                        return BigDecimal(value.toDouble()).setScale(1, RoundingMode.HALF_UP)
                            .toString().replace(".0", "")
                    if (-999999 <= value && value <= 999999)
                        return (BigDecimal((value) / 1000.0).setScale(
                            1,
                            RoundingMode.HALF_UP
                        )
                            .toString() + "k").replace(".0", "")
                    return "${(value / 1000000).toInt()}m"
                }
            }
        } else {
            // Same three-range formatting as lineChart2, but applied to the raw axis value.
            leftAis.valueFormatter = object : LargeValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    if (-999 <= value && value <= 999)
                        return BigDecimal(value.toDouble()).setScale(1, RoundingMode.HALF_UP)
                            .toString().replace(".0", "")
                    if (-999999 <= value && value <= 999999)
                        return (BigDecimal((value) / 1000.0).setScale(
                            1,
                            RoundingMode.HALF_UP
                        )
                            .toString() + "k").replace(".0", "")
                    return "${(value / 1000000).toInt()}m"
                }
            }
        }
    }

    /**
     * Restyles the chart for the current skin and replaces its data with one filled line. A max of
     * 0 becomes 1 so the axis still has a range. If the chart's selection flag is set, the stored
     * x is clamped into range and re-highlighted before redrawing.
     */
    private fun loadLineChartData(
        lineChart: MyLineChart,
        entries: List<Entry>,
        max: Float
    ) {
        TLog.e("logcat", "highLightX:$highLightX")
        lineChart.xAxis.textColor = SkinManager.textLevel8()
        lineChart.axisLeft.textColor = SkinManager.textLevel8()
        lineChart.axisLeft.gridColor = SkinManager.bgBase()
        lineChart.axisLeft.axisMaximum = if (max == 0f) 1f else max
        lineChart.xAxis.setLabelCount(entries.size, false)
        val dataSet = LineDataSet(entries, "")
        dataSet.color = SkinManager.colorThemeLight()
        dataSet.lineWidth = 1.5f
        dataSet.highlightLineWidth = 1.5f
        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.highLightColor = R.color.blue_6186FF.color()
        dataSet.circleHoleRadius = 1.5f
        dataSet.circleRadius = 3f
        dataSet.circleColor = SkinManager.colorThemeLight()
        dataSet.circleHoleColor = SkinManager.white()
        dataSet.mode = LineDataSet.Mode.LINEAR
        dataSet.fillDrawable =
            (R.drawable.shape_white.drawable())
                ?.tint(SkinManager.colorThemeLight().alpha(0.2f))
        dataSet.setDrawFilled(true)
        val lineData = LineData(dataSet)
        lineData.setDrawValues(false)
        lineChart.data = lineData
        if (lineChart == lineChart2) {
            if (highLightSelected2) {
                // Example: stored x 30 with 28 entries is clamped to 27. With an empty list the
                // clamps end at 0, the lookup throws and is caught, and invalidate still runs.
                if (highLightX2 > entries.size - 1) highLightX2 = entries.size - 1f
                autoSelectHighLight2 = true
                if (highLightX2.toInt() >= entries.size) return
                if (highLightX2.toInt() < 0) highLightX2 = 0f
                try {
                    lineChart.highlightValue(
                        highLightX2,
                        entries[highLightX2.toInt()].y,
                        0
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (highLightSelected) {
                // Same clamp for the main chart. Example: x 30 with 28 entries becomes 27.
                if (highLightX.toInt() >= entries.size - 1) highLightX = entries.size - 1f
                autoSelectHighLight = true
                if (highLightX.toInt() >= entries.size) return
                if (highLightX.toInt() < 0) highLightX = 0f
                try {
                    lineChart.highlightValue(highLightX, entries[highLightX.toInt()].y, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Redraws after the data and the highlight have both been applied.
        lineChart.invalidate()
    }

    /**
     * The Boolean is false for a category row tap and true for a tag row, a tag chip or a child
     * category. The second argument is the tapped bean.
     */
    var itemChildClickListener: ((Boolean, MultiItemEntity) -> Unit)? = null

    /**
     * Nested list of child categories inside a category row. The caller sets sumAmount and
     * childSumAmount before setNewInstance. Example: a child of 30 in a category whose children
     * total 60, out of an overall 200, gets a half-full bar and the text "15%".
     */
    class ChartCategoryChildRVAdapter :
        BaseQuickAdapter<RatioChartBean, BaseViewHolder>(
            R.layout.item_chart_child, null
        ) {
        var sumAmount = 0.0
        var childSumAmount = 0.0
        /**
         * The bar color is fixed from the skin when the adapter is created.
         */
        val childProgressColor: Map<Float, Int> = mapOf(
            Pair(1f, SkinManager.bgOnBodyBase1())
        )
        val backgroundColor: Map<Float, Int> = mapOf(
            Pair(1f, R.color.transparent.color())
        )
        var df = DecimalFormat("#.##%")

        override fun convert(holder: BaseViewHolder, child: RatioChartBean) {
            val childCategoryView = holder.getView<CategoryChildView>(R.id.category_child_view)
            val parentCategoryView = holder.getView<CategoryView>(R.id.category_view)
            holder.getView<TextView>(cn.smssdk.gui.R.id.tv_name).text = child.category.name
            val present = child.amount.divide(childSumAmount).toFloat()
            val lineProgress = holder.getView<LineProgress>(R.id.line_progress)
            lineProgress.setProgressColors(childProgressColor)
            lineProgress.setBackgroundColors(this.backgroundColor)
            lineProgress.setPresent(present)
            // The text percent is 0 when the overall total is 0.
            holder.getView<TextView>(R.id.tv_percent).text =
                df.format(if (sumAmount != 0.0) child.amount.divide(sumAmount) else 0.0)
            holder.getView<TextView>(R.id.tv_total_amount).text =
                child.amount.string()
            holder.getView<TextView>(R.id.tv_count).text = "(" + child.size + "笔)"
            // A category without a parent id is drawn with the parent-style view. Any other
            // category hides that view and draws with the child view in style 2.
            if (child.category.localParentId.isNullOrEmpty()) {
                parentCategoryView.gone(false)
                parentCategoryView.setCategory(child.category)
            } else {
                parentCategoryView.gone(true)
                childCategoryView.style = 2
                childCategoryView.setCategory(child.category, true)
            }
        }
    }

    /**
     * Tag chips inside a category row show only name, amount and count. Clicks are wired by the
     * outer adapter.
     */
    class ChartCategoryTagRVAdapter :
        BaseQuickAdapter<ChartTagBean, BaseViewHolder>(
            R.layout.item_chart_child_tag_ele, null
        ) {

        override fun convert(holder: BaseViewHolder, item: ChartTagBean) {
            holder.setText(cn.smssdk.gui.R.id.tv_name, item.tag.name)
                .setText(R.id.tv_total_amount, item.amount.string())
                .setText(R.id.tv_count, "(" + item.size + "笔)")
        }
    }

}
