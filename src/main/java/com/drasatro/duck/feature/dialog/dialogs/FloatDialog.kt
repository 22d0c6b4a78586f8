/*
 * Builds the app's floating-entry dialogs on top of TDialog: a category picker with expense,
 * income and transfer tabs, a bill entry form, a slide-down summary of today's bills in the
 * current book, and a bottom permission prompt. Each public method first runs setUp, which wires
 * the dialog to the host Activity's window and applies layout options, then inflates its layout
 * with covert and shows it. Data comes from the StaticDataManager singleton (current book,
 * categories, bills, start day). Tapping an expense category in the picker opens the bill entry
 * dialog and dismisses the picker.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.floats.FloatCategoryGVPAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.filterShow
import com.drasatro.duck.util.ext.getIES
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.setEndListener
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object FloatDialog {

    // 绑定到所在 Activity 的窗口并应用配置
    private inline fun TDialog.setUp(block: TDialog.() -> Unit): TDialog {
        (context as? Activity)?.let {
            // Everything in this block runs only when the context is an Activity. For any other
            // context the caller's block is skipped, and the TDialog is returned with none of
            // these fields or options set.
            init = true
            KeyboardUtils.hideSoftInput(it)
            window = it.window
            decorView = it.window.decorView
            decorRootView = decorView.rootView as ViewGroup
            rootView = ConstraintLayout(context)
            rootView.isClickable = true
            navigationSpace = View(context)
            navigationSpace.id = android.R.id.empty
            // The caller's block runs after the views exist but before the two checks below.
            // Options it sets, such as dimAmount and useCalcKeyboard, are therefore the values
            // those checks see.
            block()
            // In night mode a dim of exactly 0.4 is raised to 0.6. Any other value the block chose
            // is kept as it is.
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                background.dimAmount = 0.6f
            }
            // A CalcKeyboard is created only when the block turned useCalcKeyboard on.
            if (useCalcKeyboard) {
                calcKeyboard = CalcKeyboard(context)
            }
        }
        return this
    }

    /**
     * Shows a centred category picker with a margin of 16. Expense and income categories of the
     * current book each go into a three-row paging grid with a dot indicator, and the expense tab
     * starts selected.
     */
    fun showCategoryDialog(context: BaseActivity2) {
        TDialog(context).setUp {
            gravity = Gravity.CENTER
            margin = 16f
        }.covert(R.layout.dialog_float_category) { dialog ->
            val holder = this
            val vpExpense: DraggableGridViewPager =
                holder.getView(R.id.grid_view_pager1)
            val vpIncome: DraggableGridViewPager = holder.getView(R.id.grid_view_pager2)

            val rlIndicatorExpense: RelativeLayout =
                holder.getView(R.id.indicator1)
            val rlIndicatorIncome: RelativeLayout = holder.getView(R.id.indicator2)

            val llExpense: View = holder.getView(R.id.ll_expense)
            val llIncome: View = holder.getView(R.id.ll_income)
            val clTransfer: View = holder.getView(R.id.cl_transfer)

            val llTabExpense: View = holder.getView(R.id.ll_tab_expense)
            val llTabIncome: View = holder.getView(R.id.ll_tab_income)
            val llTabTransfer: View = holder.getView(R.id.ll_tab_transfer)

            val viewIndicator1: View = holder.getView(R.id.view_tab_indicator_1)
            val viewIndicator2: View = holder.getView(R.id.view_tab_indicator_2)
            val viewIndicator3: View = holder.getView(R.id.view_tab_indicator_3)

            //支出
            vpExpense.rowCount = 3
            // The indicator is wrapped in lazy but read through value immediately below, so it is
            // created during setup and not on demand.
            val mIndicator1 = lazy {
                IndicatorView(context).setIndicatorStyle(2)
                    .setIndicatorRadius(2.75f)
                    .setIndicatorRadius(2.75f)
                    .setIndicatorSpacing(6.67f)
                    .setIndicatorColor(SkinManager.point())
                    .setIndicatorSelectorColor(SkinManager.colorThemeLight())
            }
            mIndicator1.value.bind(vpExpense)
            rlIndicatorExpense.addView(mIndicator1.value, mIndicator1.value.getParams())
            val adapter1 = FloatCategoryGVPAdapter(context)
            //向GridViewPager添加Adapter
            vpExpense.setAdapter(adapter1)
            //数据
            val dataManager = StaticDataManager.getInstance()
            val cur = dataManager.book
            // Type 1 selects expense categories, and 2 is used for income below. With no current
            // book an empty id is passed to filterShow, and the results are ordered by their sort
            // field.
            val data = dataManager.categories.filterShow(
                cur?.localId ?: "",
                1
            ).sortedBy { it.sort }.toMutableList()
            var ifMoreThan30 = true
            // Long lists are split. The first 30 items go in at once, and the rest are appended
            // about 50 ms later in a coroutine launched on the activity, after which the indicator
            // is recounted from the pager's new page count. For example, 45 categories show 30
            // first and then 15 more.
            if (data.size > 30) {
                adapter1.setNewData(data.subList(0, 30))
                ifMoreThan30 = true
                context.launch {
                    delay(50)
                    if (ifMoreThan30) {
                        adapter1.addAll(data.subList(30, data.size))
                        mIndicator1.value.initIndicatorCount(vpExpense.getPageCount())
                    }
                }
            } else {
                ifMoreThan30 = false
                adapter1.setNewData(data)
                mIndicator1.value.initIndicatorCount(vpExpense.getPageCount())
            }
            // The count is also set here after both branches. With more than 30 items, the
            // indicator reflects only the first 30 until the delayed append recounts it.
            mIndicator1.value.initIndicatorCount(vpExpense.getPageCount())

            //收入
            vpIncome.rowCount = 3
            // Income repeats the expense setup with its own pager, adapter and indicator.
            val indicatorView2 = lazy {
                IndicatorView(context).setIndicatorStyle(2)
                    .setIndicatorRadius(2.75f)
                    .setIndicatorRadius(2.75f)
                    .setIndicatorSpacing(6.67f)
                    .setIndicatorColor(SkinManager.point())
                    .setIndicatorSelectorColor(SkinManager.colorThemeLight())
            }
            indicatorView2.value.bind(vpIncome)
            rlIndicatorIncome.addView(indicatorView2.value, mIndicator1.value.getParams())
            val adapter2 = FloatCategoryGVPAdapter(context)
            vpIncome.setAdapter(adapter2)
            //数据
            val data2 = dataManager.categories.filterShow(
                cur?.localId ?: "",
                2
            ).sortedBy { it.sort }.toMutableList()
            // Uses the same 30-item split as expenses, but here the delayed append runs with no
            // flag check.
            if (data2.size > 30) {
                adapter2.setNewData(data2.subList(0, 30))
                context.launch {
                    delay(50)
                    adapter2.addAll(data2.subList(30, data2.size))
                    indicatorView2.value.initIndicatorCount(vpIncome.getPageCount())
                }
            } else {
                adapter2.setNewData(data2)
                indicatorView2.value.initIndicatorCount(vpIncome.getPageCount())
            }
            indicatorView2.value.initIndicatorCount(vpIncome.getPageCount())

            //默认支出
            changeTab(
                viewIndicator1,
                viewIndicator2,
                viewIndicator3,
                llExpense,
                llIncome,
                clTransfer,
                1
            )

            // Each tab passes its own index to changeTab: 1 for expense, 2 for income, 3 for
            // transfer.
            llTabExpense.setOnClickListener {
                changeTab(
                    viewIndicator1,
                    viewIndicator2,
                    viewIndicator3,
                    llExpense,
                    llIncome,
                    clTransfer,
                    1
                )
            }
            llTabIncome.setOnClickListener {
                changeTab(
                    viewIndicator1,
                    viewIndicator2,
                    viewIndicator3,
                    llExpense,
                    llIncome,
                    clTransfer,
                    2
                )
            }
            llTabTransfer.setOnClickListener {
                changeTab(
                    viewIndicator1,
                    viewIndicator2,
                    viewIndicator3,
                    llExpense,
                    llIncome,
                    clTransfer,
                    3
                )
            }

            // A tap does nothing when there is no current book. Otherwise the bill entry dialog is
            // opened and this picker is dismissed.
            vpExpense.setOnItemClickListener { viewPager, itemView, position, id ->
                cur?.let {
                    val bean = adapter1.getItem(position)
                    showBillEditDialog(context)
                    dialog.dismiss()
                }
            }
        }.show()
    }


    /**
     * Shows the bill entry form around a new Bill. The bill gets a fresh uuid, the current UTC
     * time as its creation date, an empty remark, a zero amount and, when a book is open, that
     * book's id.
     */
    fun showBillEditDialog(context: BaseActivity2) {
        TDialog(context).setUp {
            gravity = Gravity.CENTER
            margin = 16f
        }.covert(R.layout.dialog_float_bill_edit) {
            val holder = this
            val dataManager = StaticDataManager.getInstance()
            val bill = Bill().also {
                it.localId = Common.uuid()
                it.createDate = curUTCTime()
                it.remarks = ""
                it.amount = 0.0
                dataManager.book?.let { book ->
                    it.accountBookId = book.localId
                }
            }

            holder.setOnClickListener(R.id.tv_save) {
            }
            holder.setOnClickListener(R.id.tv_cancel) {
            }
            // 时间
            holder.setOnClickListener(R.id.tv_date) {
                // createDate is assigned when the Bill is built above, which the non-null
                // assertion relies on. The picker opens at that time with the manager's start day
                // and PCUtils.getPreciseTime(), and the chosen time is passed through utc() before
                // it is stored back.
                val defaultTime = bill.createDate!!
                Time2Dialog.showDateTimeDialog(
                    context,
                    defaultTime,
                    dataManager.startDay,
                    PCUtils.getPreciseTime()
                ) { time ->
                    bill.createDate = time.utc()
                }
            }

            holder.setOnClickListener(R.id.tv_remark) {
            }

        }.show()
    }

    /**
     * Only the view pair whose number equals index gets false. With index 2, only viewIndicator2
     * and llIncome stay shown; an index outside 1..3 passes true to all six views.
     */
    private fun changeTab(
        viewIndicator1: View,
        viewIndicator2: View,
        viewIndicator3: View,
        llExpense: View,
        llIncome: View,
        clTransfer: View,
        index: Int
    ) {
        viewIndicator1.invisible(index != 1)
        viewIndicator2.invisible(index != 2)
        viewIndicator3.invisible(index != 3)
        llExpense.gone(index != 1)
        llIncome.gone(index != 2)
        clTransfer.gone(index != 3)
    }


    /**
     * Shows a top-anchored summary of today's bills in the current book. finishListener is handed
     * to TDialog as its dismissListener.
     */
    fun showBillLookDialog(context: BaseActivity2, finishListener: () -> Unit) {
        TDialog(context).setUp {
            gravity = Gravity.TOP
            dismissListener = finishListener
        }.covert(R.layout.dialog_float_bill_look) { dialog ->
            val holder = this
            // Logs the float_bill event through UMUtils each time the summary is built.
            UMUtils.onEvent("float_bill")

            val rv: RecyclerView = holder.getView(R.id.recycler_view)
            val ivUser: ImageView = holder.getView(R.id.iv_avatar)
            val tvTime: TextView = holder.getView(R.id.tv_time)
            val tvExpense: TextView = holder.getView(R.id.tv_expense)
            val tvIncome: TextView = holder.getView(R.id.tv_income)
            val tvBalance: TextView = holder.getView(R.id.tv_balance)
            val tvBudgetAnchor: TextView = holder.getView(R.id.tv_budget_anchor)
            val tvBudgetRemind: TextView = holder.getView(R.id.tv_budget_remind)
            val llContent: View = holder.getView(R.id.ll_content)
            val line1: View = holder.getView(R.id.line)
            val line2: View = holder.getView(R.id.line2)
            val line3: View = holder.getView(R.id.line3)
            val llBudgetRemind: View = holder.getView(R.id.ll_budget_remind)

            val adapterBill = BillRVAdapter(ArrayList(), 3)
            rv.adapter = adapterBill

            val dataManager = StaticDataManager.getInstance()
            val curTime = curTime()
            // daySpan gives the bounds of the current day. Both bounds are converted with utc() so
            // they compare against the bills' createDate, and both ends of the range are
            // inclusive.
            val range = daySpan(curTime)
            val startTime = range.first.utc()
            val endTime = range.second.utc()
            // A bill is kept only when it belongs to the current book and falls inside today's
            // range. On top of that, bills with attribute 3 are dropped while the capital setting
            // is off.
            val data = dataManager.bills.filter {
                val result = it.accountBookId == dataManager.book?.localId
                        && it.createDate >= startTime
                        && it.createDate <= endTime

                //判断设置资金是否开启 未开启 直接过滤掉资金账户
                return@filter if (!result) false else (if (!isOpenCapital() && it.attribute == 3) false else result)
            }.toMutableList()

            // The adapter takes MultiItemEntity items, so the filtered bills are copied into a
            // list of that type.
            val billsList = ArrayList<MultiItemEntity>()
            billsList.addAll(data)
            adapterBill.setNewInstance(billsList)

            val ies = data.getIES()
            //今日收入　支出
            val incomes = ies.first
            val expenses = ies.second
            // 设置头像
            Glide.with(context).load(UserHelper.getInstance().user?.avatarUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(ivUser)
            //设置时间信息
            tvTime.text =
                "${curTime.formatTime(TimeUtils.getMonthDayFormat())} ${DateUtil.getWeek(curTime)}"
            // The expense and income totals use the colours from PCUtils.getEColor and
            // PCUtils.getIColor.
            tvExpense.text = expenses.string()
            tvExpense.setTextColor(PCUtils.getEColor())
            tvIncome.text = incomes.string()
            tvIncome.setTextColor(PCUtils.getIColor())
            //设置结余
            val bookId = dataManager.book?.localId ?: ""
            // The balance and, further down, the budget figure both come from WidgetCalcHelper
            // keyed by the book id. An empty id is used when no book is open.
            tvBalance.text = WidgetCalcHelper.getAmount(bookId, androidx.core.util.Pair(6, ""))

            //是否设置了预算
            val budgetBean = BudgetDataManager.getInstance().budgetMap[bookId]
            // The budget row appears only when the book has an entry in budgetMap and the budget
            // feature is on. Otherwise the divider line and the row are hidden.
            if (budgetBean != null && isOpenBudget()) {
                val budgetDaily = WidgetCalcHelper.getAmount(bookId, androidx.core.util.Pair(19, ""))
                // A non-empty g adds the 总 prefix to the period labels. Cycle type 0 is always
                // labelled 总预算, and any unlisted type gets an empty label before the suffix is
                // appended.
                val isTotal = budgetBean.g?.isNotEmpty() == true
                val totalPrefix = if (isTotal) "总" else ""
                when (budgetBean.cycleType()) {
                    0 -> {
                        //总预算
                        tvBudgetAnchor.text = "总预算"
                    }
                    1 -> {
                        tvBudgetAnchor.text = "月${totalPrefix}预算"
                    }
                    2 -> {
                        tvBudgetAnchor.text = "年${totalPrefix}预算"
                    }
                    3 -> {
                        tvBudgetAnchor.text = "日${totalPrefix}预算"
                    }
                    4 -> {
                        tvBudgetAnchor.text = "周${totalPrefix}预算"
                    }
                    else -> {
                        tvBudgetAnchor.text = ""
                    }
                }
                // Any minus sign in the amount string picks the overspent suffix 超支 and is
                // stripped from the shown figure; otherwise the suffix is 剩余. For example, -12.50
                // is shown as 超支 with 12.50.
                tvBudgetAnchor.append(if (budgetDaily.contains("-")) "超支" else "剩余")
                tvBudgetRemind.text = budgetDaily.replace("-", "")
            } else {
                line1.gone(true)
                llBudgetRemind.gone(true)
            }

            //无记录
            if (data.isEmpty()) line3.gone(true)

            // The close icon and view_bottom both close the dialog through the exit animation
            // instead of dismissing at once.
            holder.setOnClickListener(R.id.iv_close, R.id.view_bottom) {
                animateOutAndDismiss(context, llContent, dialog)
            }
            val animationEnter = AnimationUtils.loadAnimation(
                context,
                R.anim.translate_top_down
            )
            // The content slides in with translate_top_down as soon as the layout is bound.
            llContent.startAnimation(animationEnter)
        }.show()
    }

    /**
     * Plays translate_down_top on the content and acts only in the animation's end listener. The
     * dialog therefore stays open until the slide-out has finished.
     */
    private fun animateOutAndDismiss(
        context: BaseActivity2,
        llContent: View,
        dialog: TDialog
    ) {
        val animationOut = AnimationUtils.loadAnimation(
            context,
            R.anim.translate_down_top
        )
        animationOut.setEndListener {
            llContent.gone(true)  // 动画结束后隐藏视图
            dialog.dismiss()      // 关闭 Dialog
        }
        llContent.startAnimation(animationOut)
    }

    /**
     * Shows a bottom sheet with a white navigation bar and slide enter and exit animations. It
     * takes a plain Context, so when that context is not an Activity, setUp leaves all these
     * options unset.
     */
    fun showPermissionDialog(context: Context, listener: () -> Unit) {
        TDialog(context).setUp {
            gravity = Gravity.BOTTOM
            navBarColor = Color.WHITE
            inAnim = R.anim.slide_enter
            outAnim = R.anim.slide_exit
        }.covert(R.layout.dialog_float_permission) { dialog ->
            val holder = this
            val tvAuthorize = holder.getView(R.id.tv_authorize) as TextView

            // Tints the authorize button's current background drawable with the light theme
            // colour.
            val toBackground = tvAuthorize.background
            toBackground.tint(SkinManager.colorThemeLight())

            holder.setOnClickListener(R.id.tv_authorize) {
                // The listener runs before the dialog is dismissed.
                listener()
                dialog.dismiss()
            }
        }.show()
    }
}
