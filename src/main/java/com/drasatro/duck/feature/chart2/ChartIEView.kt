/*
 * Shows one statistics list, either spending (index 0) or income (any other index), for the date
 * range chosen by dateIndex, inside a RecyclerView. The constructor inflates the list, adds a
 * spacer footer and an empty-state header, then calls loadData and initListener. loadData reads
 * the date span, filters bills on Dispatchers.Default, then on Main passes callbacks to
 * registerCalculation. Those callbacks fill a summary bean, line-chart bean, pie beans and ratio
 * rows into one list for the adapter. Toggling pieType or calling loadSkin runs loadData again,
 * which rebuilds the whole list.
 */
package com.drasatro.duck.feature.chart2

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.getFilterChartBills
import com.drasatro.duck.util.ext.getFilterOther
import com.drasatro.duck.util.ext.registerCalculation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * ****************************************
 * note: 统计页面
 * ****************************************
 */
class ChartIEView(var dateIndex: Int, var index: Int, val context_: BaseActivity2) : FrameLayout(context_) {
    /**
     * The adapter gets dateIndex and index as they are at construction; the later reads of these
     * fields in loadData and the click handler use their current values.
     */
    val adapter: ChartRVAdapter = ChartRVAdapter(context_, dateIndex, index)
    val dataManager: StaticDataManager = StaticDataManager.getInstance()
    /**
     * Receives the tab total: the sum that registerCalculation reports, or 0.0 when no bills
     * match.
     */
    var tabValueListener: ((spendAmount: Double) -> Unit)? = null
    /**
     * Stays attached as the adapter footer; loadSkin tints its inner view.
     */
    var footerSpace: View
    /**
     * Container inside footerEmpty whose height is computed in init and whose background loadSkin
     * re-tints.
     */
    var footerEmptyHeightView: View
    /**
     * Empty-state view, added as a header; loadData shows or hides it by bill count.
     */
    var footerEmpty: View

    init {
        LayoutInflater.from(context_).inflate(R.layout.fragment_recyclerview, this, true)

        // Inflated with no parent so the adapter can attach it as a standalone footer.
        footerSpace = LayoutInflater.from(context_).inflate(R.layout.item_footer_statistics, null, false)
        adapter.addFooterView(footerSpace)

        footerEmpty = LayoutInflater.from(context_).inflate(R.layout.item_empty_statistics, null, false)
        footerEmptyHeightView = footerEmpty.findViewById<LinearLayout>(R.id.ll_container)
        // Height is screen height minus navigation bar, status bar, 91dp and a fixed share of
        // screen width. For example, with height 2400, width 1080, nav 100, status 80 and 91dp =
        // 273, the subtraction is 2400 - (100 + 474.99 + 80 + 273) = 1472.01, truncated to 1472.
        footerEmptyHeightView.layoutParams.height = (screenHeight - (UI.getNavigationBarHeight(footerEmpty.context) + screenWidth * 0.43980557f + UI.getStatusHeight(footerEmpty.context) + 91.dp)).toInt()
        adapter.addHeaderView(footerEmpty)

        loadData()
        initListener()
    }

    /**
     * Each call builds a new item list from scratch and replaces the adapter's data. The work runs
     * inside the activity's coroutine scope.
     */
    fun loadData() {
        context_.launch {
            // The adapter is assigned to the RecyclerView again on every load.
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

            // dateSpan[0] is the range start and dateSpan[1] its end; both are read before leaving
            // the calling thread.
            val dateSpan = dataManager.getDateSpan(dateIndex)
            val startDay = dataManager.startDay

            withContext(Dispatchers.Default) {
                val (filterAmountPair, filterType, filterTag) = getFilterOther()
                val config = ChartConfig(dateIndex, index, startDay, dateSpan, filterAmountPair.first, filterAmountPair.second, filterType, filterTag, pieType)
                val allBills = getFilterChartBills(dateSpan, index)
                // Counts days from the span start to the earlier of now and the span end, plus
                // one. If dayCount returns 9, day is 10. It is a var because the average callbacks
                // may lower it.
                var day = dayCount(dateSpan[0], if (curTime() < dateSpan[1]) curTime() else dateSpan[1]) + 1
                // All view, adapter and listener work happens back on Main, using the bills
                // filtered above.
                withContext(Dispatchers.Main) {
                    val chartData = arrayListOf<MultiItemEntity>()
                    val chartLineInfo = ChartLineChartBean()
                    val chartInfo = ChartSummaryBean()
                    var sumSpendAmount = 0.0
                    // With no bills, the list is set empty, the empty header is shown, and the tab
                    // total is reported as 0.0.
                    if (allBills.size == 0) {
                        adapter.setNewInstance(chartData)
                        footerEmpty.gone(false)
                        //通知外部总 消费（支出）金额：0
                        tabValueListener?.invoke(0.0)
                        // Returning here skips the final setNewInstance, so the empty list set
                        // just above remains.
                        return@withContext
                    }
                    // The summary bean is always the first row; later callbacks fill its fields in
                    // place.
                    chartData.add(chartInfo)
                    if (index == 0) {
                        // Spending branch. Each argument slot is one calculation, and a null slot
                        // passes no callback for it. The list order is the order in which
                        // registerCalculation runs the callbacks that add rows.
                        allBills.registerCalculation(
                                  null
                                , {
                                    // 消费（支出）金额
                                    //通知外部总 消费（支出）金额
                                    sumSpendAmount = it
                                    // The average callback divides sumSpendAmount, so it reads
                                    // whatever value this callback stored before it runs.
                                    tabValueListener?.invoke(it)
                                }
                                , null
                                , null
                                , null
                                , { chartInfo.diviAmount = it }//应摊金额
                                , { chartInfo.feeAmount = it }//手续费
                                , {
                            //平均消费（支出）
                            if (dateIndex == 2 && dateSpan[0] == "19700101000000") {
                                // For dateIndex 2 with the fixed span start, day is capped by the
                                // days from now to the value this callback receives. With day
                                // 20000 and dayCount returning 29, day becomes 30.
                                day = min(day, dayCount(curTime(), it) + 1)
                            }
                            // With a sum of 300.0 and day 30, aveAmount is 10.0, and aveCalc shows
                            // the sum, day and result as formatted by string().
                            chartInfo.aveAmount = sumSpendAmount / day
                            chartInfo.aveCalc = "${string(sumSpendAmount)}/$day=${string(chartInfo.aveAmount)}"
                        }
                                , null
                                , null
                                , {
                            //优惠金额
                            TLog.e("logcat", "getDiscountExpenseAmount:$it")
                            chartInfo.discountAmount = it
                        }
                                , null
                                , { count ->
                            //流水（笔）
                            footerEmpty.gone(count > 0)
                            chartInfo.count = count
                        }
                                , null
                                , if (dateIndex != 2) {
                            { config } to { lineChartData -> chartLineInfo.lineChartData = lineChartData }
                        } else {
                            null
                        }
                                , if (dateIndex != 2) {
                            { config } to { lineChartData ->
                                //消费折线图
                                chartLineInfo.lineChart2Data = lineChartData
                                // The shared line-chart bean is added to the list only here, after
                                // the earlier slot has stored lineChartData on it.
                                chartData.add(chartLineInfo)
                            }
                        } else {
                            null
                        }
                                , { config } to { lineChartData ->
                            //类型饼图
                            if (!lineChartData.isEmpty) {
                                // An empty pie result adds no row.
                                chartData.add(lineChartData.pieBean)
                            }
                        }
                                , { config } to {
                            //类型比例
                            adapter.sumAmount = it.first
                            chartData.addAll(it.second)
                            chartData.add(ChartFooterBean())
                        }
                                , null
                                , null
                                , { config } to { lineChartData ->
                            //分类饼图
                            if (!lineChartData.isEmpty) {
                                chartData.add(lineChartData.pieBean)
                            }
                        }
                                , { config } to {
                            //标签比例
                            adapter.tagSumAmount = it.first
                            chartData.addAll(it.second)
                        })
                    } else {
                        // Income branch: the total sits in the first slot, and refund, average,
                        // split and discount use different slot positions from the spending
                        // branch.
                        allBills.registerCalculation(
                                  {
                                    // 总收入
                                    //通知外部总 消费（支出）金额
                                    sumSpendAmount = it
                                    tabValueListener?.invoke(it)
                                }
                                , null, null, null
                                , { chartInfo.refundAmount = it }//退款
                                , null, null
                                , {
                            //平均总收入
                            if (dateIndex == 2 && dateSpan[0] == "19700101000000") {
                                day = min(day, dayCount(curTime(), it) + 1)
                            }
                            chartInfo.aveAmount = sumSpendAmount / day
                            chartInfo.aveCalc = "${string(sumSpendAmount)}/$day=${string(chartInfo.aveAmount)}"
                        }
                                , { chartInfo.diviAmount = it }
                                , {
                            //优惠金额
                            TLog.e("logcat", "优惠金额：${string(it)}")
                            chartInfo.discountAmount = it
                        }
                                , null
                                , {
                            //流水（笔）
                            footerEmpty.gone(it > 0)
                            chartInfo.count = it

                        }
                                , null, null
                                , if (dateIndex != 2) {
                            { config } to { lineChartData -> chartLineInfo.lineChartData = lineChartData }
                        } else {
                            // As in the spending branch, dateIndex 2 gets no line chart.
                            null
                        }
                                , if (dateIndex != 2) {
                            { config } to { lineChartData ->
                                //消费折线图
                                chartLineInfo.lineChart2Data = lineChartData
                                chartData.add(chartLineInfo)
                            }
                        } else {
                            null
                        }
                                , { config } to { lineChartData ->
                            //类型饼图
                            if (!lineChartData.isEmpty) {
                                chartData.add(lineChartData.pieBean)
                            }
                        }
                                , { config } to {
                            //类型比例
                            adapter.sumAmount = it.first
                            chartData.addAll(it.second)
                            chartData.add(ChartFooterBean())
                        }
                                , null
                                , null
                                , { config } to { lineChartData ->
                            //分类饼图
                            if (!lineChartData.isEmpty) {
                                chartData.add(lineChartData.pieBean)
                            }
                        }
                                , { config } to {
                            //标签比例
                            adapter.tagSumAmount = it.first
                            chartData.addAll(it.second)
                        })
                    }

                    // Hands the assembled list to the adapter once registerCalculation has
                    // returned.
                    adapter.setNewInstance(chartData)

                }
            }
        }
    }

    /**
     * Takes only 0 or 1. It is passed to ChartConfig on each load and read by the ratio-row click
     * handler.
     */
    var pieType: Int = 0
    fun initListener() {
        // Opens the bill list for a clicked tag row or ratio row, and ignores any other item type.
        adapter.itemChildClickListener = { shouldCalculation, item ->
            when (item) {
                is ChartTagBean -> {
                    val category = dataManager.categoryMap[item.categoryId]
                    // A tag whose category is not found in categoryMap logs "chart_tag"; otherwise
                    // it logs the category-detail event.
                    UMUtils.onEvent(if (category == null) {
                        "chart_tag"
                    } else {
                        "chart_classify_tag_detail"//统计页面->分类去向分析：分类明细
                    }, UMUtils.getStatisticsTypeName(dateIndex))
                    // An empty categoryId opens list type 12; any other opens type 13.
                    val type = if (item.categoryId.isEmpty()) 12 else 13
                    // The title is "category#tag" when the category is known, for example
                    // "Food#Lunch", and otherwise just the tag name. attr is index + 1, so 1 or 2.
                    BillList2Activity.start(context_, type, dataManager.getDateSpan(dateIndex), item.categoryId, item.tag.getLocalId(), index + 1, category?.let { "${it.getName()}#${item.tag.getName()}" }
                            ?: item.tag.getName())
                }
                is RatioChartBean -> {
                    // Uses non-short-circuit or: type 3 when pieType is 1 or shouldCalculation is
                    // true, otherwise type 2.
                    val type = if ((pieType == 1) or shouldCalculation) 3 else 2
                    BillList2Activity.start(context_, type, dataManager.getDateSpan(dateIndex), item.category.getLocalId(), attr = index + 1, title = item.category.getName())
                }
            }
        }
        // Flips pieType between 0 and 1 and rebuilds the list so the pie beans use the new value.
        adapter.changeCategoryPieTypeListener = {
            pieType = if (pieType == 0) 1 else 0
            loadData()
        }
    }

    fun loadSkin() {
        // The tint result is not assigned here, unlike the next line, which stores the tinted
        // drawable.
        footerSpace.findViewById<View>(R.id.view_has_bill_footer).background.tint(SkinManager.colorCardBackground())
        footerEmptyHeightView.background = footerEmptyHeightView.background.tint(SkinManager.colorCardBackground())
        context_.loadChildSkin(footerEmpty)
        adapter.loadSkin()
        // Reloads the data after re-skinning so the adapter rebuilds every row.
        loadData()
    }

}
