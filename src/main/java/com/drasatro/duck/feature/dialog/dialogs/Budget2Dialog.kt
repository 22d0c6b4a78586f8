/*
 * Builds four bottom-anchored budget dialogs on top of TDialog: a start/end date picker, a
 * budget-type chooser, a start-month grid and a period result report. Each method first sets up a
 * TDialog against the host Activity's window in an apply block. It then inflates a layout through
 * covert, wires views and click handlers inside that lambda, and finally calls show. The first
 * three return choices only through the caller's listener, and some taps close the dialog without
 * calling it. The report dialog instead reads BudgetDataManager state, stores the shown period in
 * BudgetDataHelper and saves a "don't show again" flag in MMKV.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.budget2.BudgetDataHelper
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.report.BudgetShareActivity
import com.drasatro.duck.feature.dialog.GridStartDayRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getLastStr
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Calendar

object Budget2Dialog {
    /**
     * 预算起止日期
     */
    fun showStartEndDateDialog(context: Context, startDate_: String, endDate_: String, listener: (String, String) -> Unit) {
        // Setup runs only when the dialog's context is an Activity. It hides the soft keyboard,
        // then attaches the dialog to that Activity's window and decor root view, so a plain
        // Context skips all of this configuration.
        TDialog(context).apply {
            (this.context as? Activity)?.let { activity ->
                setInit(true)
                KeyboardUtils.hideSoftInput(activity)
                setWindow(activity.window)
                decorView = activity.window.decorView
                setDecorRootView(decorView.rootView as ViewGroup)
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                setGravity(Gravity.BOTTOM)
                setInAnim(R.anim.slide_enter)
                setOutAnim(R.anim.slide_exit)
                setNavBarColor(SkinManager.bgCard())
                // The dim is raised to 0.6 in night mode only while it still holds 0.4, so any
                // other dim value already set is kept.
                if (SkinManager.isNightMode() && background.dimAmount == 0.4F) background.dimAmount = 0.6F
                if (useCalcKeyboard) calcKeyboard = CalcKeyboard(this.context)
            }
        }.covert(R.layout.dialog_budget_start_end_date) { dialog ->
            val pvCustom = getView<DatePickerView>(R.id.pv_custom)
            val tvDateStart = getView<TextView>(R.id.tv_start_time)
            val tvDateEnd = getView<TextView>(R.id.tv_end_time)
            val llDateEnd = getView<LinearLayout>(R.id.ll_end_time)
            val ivDeleteEnd = getView<ImageView>(R.id.iv_delete_end_time)
            setText(R.id.tv_title, "起止日")
            tvDateStart.isSelected = true
            // This flag says which date the wheel is editing. The label handlers, the wheel
            // listener and refresh all read and change it, so it must be updated before refresh is
            // called.
            var isSelectStart = true

            // Mutable copies hold the working values until OK is pressed. An empty endDate means
            // the budget has no end, and the caller's listener gets that same empty string.
            var startDate = startDate_
            var endDate = endDate_
            pvCustom.resetDate(TimeUtils.getCalendar(if (isSelectStart) startDate else endDate))
            // Writes a picked day to one side, setting both its label and its stored value. A
            // start gets the time suffix 000000 and an end gets 235959, so the range covers both
            // whole days when the OK checks compare the strings.
            fun updateCustom(year: Int, month: Int, day: Int, start: Boolean) {
                val dateFormat = "$year/${month.lpad()}/${day.lpad()}"
                if (start) {
                    tvDateStart.text = dateFormat
                    startDate = "$year${month.lpad()}${day.lpad()}000000"
                } else {
                    tvDateEnd.text = dateFormat
                    endDate = "$year${month.lpad()}${day.lpad()}235959"
                }
            }

            // Brings the wheel, both labels and the delete icon in line with the current state. In
            // start mode it also rewrites startDate through updateCustom, so the stored value
            // always carries the 000000 suffix.
            fun refresh() {
                if (isSelectStart) {
                    val calendar = TimeUtils.getCalendar(startDate)
                    pvCustom.resetDate(calendar)
                    updateCustom(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH], true)

                    ivDeleteEnd.drawable.tint(color(R.color.gray_999999))
                } else {
                    // In end mode the wheel moves only when an end date exists; otherwise it stays
                    // where it was.
                    if (endDate.isNotEmpty()) pvCustom.resetDate(TimeUtils.getCalendar(endDate))
                    ivDeleteEnd.drawable.tint(color(R.color.yellow_FFCA00))
                }
                // This block runs in both modes. The end label shows either the stored end date or
                // "永不结束" (never ends), and the delete icon is shown only when an end date exists.
                if (endDate.isNotEmpty()) {
                    val calendar = TimeUtils.getCalendar(endDate)
                    ivDeleteEnd.gone(false)
                    updateCustom(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH], false)
                } else {
                    tvDateEnd.text = "永不结束"
                    ivDeleteEnd.drawable.tint(color(R.color.yellow_FFCA00))
                    ivDeleteEnd.gone(true)
                }
            }
            // The first call fills both labels before any tap, using the dates passed in.
            refresh()

            setOnClickListener(R.id.tv_start_time) {
                isSelectStart = true
                it.isSelected = true
                llDateEnd.isSelected = false
                refresh()
            }

            // Tapping the end label with no end date seeds it from TimeUtils.getCurrentTime. The
            // refresh below then rewrites that value through updateCustom as the current day with
            // the 235959 suffix.
            setOnClickListener(R.id.ll_end_time) {
                isSelectStart = false
                it.isSelected = true
                tvDateStart.isSelected = false
                if (endDate.isEmpty()) {
                    endDate = TimeUtils.getCurrentTime()
                    ivDeleteEnd.gone(false)
                }
                refresh()
            }

            // Clearing the end date still switches to end mode. refresh then shows the "never
            // ends" text and keeps the icon hidden.
            ivDeleteEnd.setOnClickListener {
                isSelectStart = false
                llDateEnd.isSelected = true
                tvDateStart.isSelected = false
                endDate = ""
                ivDeleteEnd.gone(true)
                refresh()
            }

            // Each wheel change writes to whichever side is active. When that side is the end, the
            // delete icon reappears in the active colour.
            pvCustom.setOnSelectedListener { _, year, monthOfYear, dayOfMonth, _ ->
                updateCustom(year, monthOfYear, dayOfMonth, isSelectStart)
                if (!isSelectStart) {
                    ivDeleteEnd.gone(false)
                    ivDeleteEnd.drawable.tint(color(R.color.yellow_FFCA00))
                }
            }

            setOnClickListener(R.id.tv_ok) {
                if (startDate.isEmpty()) {
                    toast { "请选择开始时间" }
                    return@setOnClickListener
                }

                // The checks run in order and stop at the first failure: start required, start not
                // after nowDayMax, end after nowDayMax, then start not after end. They are plain
                // String comparisons, so they order dates correctly only when both sides share the
                // same fixed-width digit form. An end equal to nowDayMax is rejected as well.
                val now = curTime()
                val nowDayMax = now.dayMax()
                if (startDate > nowDayMax) {
                    toast { "起始日不能选择未来日期哦" }
                    return@setOnClickListener
                }

                if (endDate.isNotEmpty() && endDate <= nowDayMax) {
                    toast { "结束日请选择未来日期" }
                    return@setOnClickListener
                }

                if (endDate.isNotEmpty() && startDate > endDate) {
                    toast { "结束日期需要大于起始日期" }
                    return@setOnClickListener
                }

                // The listener gets both strings only after every check passes, and the dialog is
                // then dismissed.
                listener(startDate, endDate)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 预算类型
     */
    fun showBudgetTypeDialog(context: Context, listener: (Int) -> Unit) {
        // Reports 0 for a whole-book budget and 1 for a category budget.
        TDialog(context).apply {
            (this.context as? Activity)?.let { activity ->
                setInit(true)
                KeyboardUtils.hideSoftInput(activity)
                setWindow(activity.window)
                decorView = activity.window.decorView
                setDecorRootView(decorView.rootView as ViewGroup)
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                setGravity(Gravity.BOTTOM)
                setInAnim(R.anim.slide_enter)
                setOutAnim(R.anim.slide_exit)
                setNavBarColor(SkinManager.bgCard())
                if (SkinManager.isNightMode() && background.dimAmount == 0.4F) background.dimAmount = 0.6F
                if (useCalcKeyboard) calcKeyboard = CalcKeyboard(this.context)
            }
        }.covert(R.layout.dialog_budget_type_choice) { dialog ->
            setOnClickListener(R.id.view_all_budget) {
                UMUtils.onEvent("budget_createall")
                listener.invoke(0)
                dialog.dismiss()
            }
            setOnClickListener(R.id.view_category_budget) {
                // The category choice needs VIP. Other users are sent to VIPIntroSingleActivity,
                // and this dialog stays open without calling the listener.
                if (VIPHelper.isVIP()) {
                    UMUtils.onEvent("budget_createclass")
                    listener.invoke(1)
                    dialog.dismiss()
                } else {
                    VIPIntroSingleActivity.start(context, 17)
                }
            }
        }.show()
    }

    fun showStartMonthDialog(context: Context, startMonth: String, listener: (Int) -> Unit) {
        TDialog(context).apply {
            (this.context as? Activity)?.let { activity ->
                setInit(true)
                KeyboardUtils.hideSoftInput(activity)
                setWindow(activity.window)
                decorView = activity.window.decorView
                setDecorRootView(decorView.rootView as ViewGroup)
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                setGravity(Gravity.BOTTOM)
                setInAnim(R.anim.slide_enter)
                setOutAnim(R.anim.slide_exit)
                if (SkinManager.isNightMode() && background.dimAmount == 0.4F) background.dimAmount = 0.6F
                if (useCalcKeyboard) calcKeyboard = CalcKeyboard(this.context)
            }
        }.covert(R.layout.dialog_year_start_month) { dialog ->
            val rvMonth = getView<RecyclerView>(R.id.rv_month)
            // The grid shows twelve month labels, and startMonth is passed to setSelected to mark
            // the current one. The listener gets the tapped position plus one, so the first cell
            // gives 1 and the last gives 12.
            rvMonth.adapter = GridStartDayRVAdapter().apply {
                setNewInstance((1..12).map { "${it}月" }.toMutableList())
                setSelected(startMonth)
                setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: android.view.View, position: Int ->
                    listener.invoke(position + 1)
                    dialog.dismiss()
                }
            }
            setOnClickListener(R.id.iv_close) { dialog.dismiss() }
        }.show()
    }

    /**
     * Returns without showing anything unless budgets are open, the user has not turned the dialog
     * off, the book has a budget, and curIndex is nonzero and greater than the stored report
     * index.
     */
    fun showReportDialog(context: Context, bookId: String) {
        TLog.e("showReportDialog", "---->")
        if (!isOpenBudget()) {
            return
        }

        // The key is built with appendGuid. The OK and share buttons below write to the same key,
        // so it must stay identical in all three places.
        val budgetDontShow = "budget_report_dialog_dont_show_again".appendGuid()
        if (MMKVUtil.get(budgetDontShow, false)) {
            return
        }

        val budgetBean = BudgetDataManager.getInstance().budgetMap[bookId] ?: return
        val curIndex = BudgetDataManager.getInstance().curIndexMap[bookId] ?: 0
        var index = BudgetDataHelper.getBookReport(bookId)
        TLog.e("BudgetDataHelper", "index:$index  -   curIndex:$curIndex   bookId:$bookId")
        // For example, with stored index 3 and curIndex 3 nothing is shown. With a stored 1 and
        // curIndex 3 the dialog reports period 1.
        if ((curIndex <= index || curIndex == 0)) {
            return
        }

        // A stored index of 0 means no report yet, so the period just before the current one is
        // used instead. For example, curIndex 3 gives index 2.
        if (index == 0) {
            index = curIndex - 1
        }
        val amountIndexMap = BudgetDataManager.getInstance().amountIndexMap
        // Requires amountIndexMap to hold this book and this index; the !! operators throw if
        // either is missing.
        val amountMap = amountIndexMap[bookId]!![index]!!
        // Counts as success when third is not above first. For example, a first of 1000 and a
        // third of 800 gives the success text and image.
        val tip: Boolean = amountMap.third.toDouble() <= amountMap.first.toDouble()//是否成功

        UMUtils.onEvent("budget_sharepop")
        TDialog(context).apply {
            (this.context as? Activity)?.let { activity ->
                setInit(true)
                KeyboardUtils.hideSoftInput(activity)
                setWindow(activity.window)
                decorView = activity.window.decorView
                setDecorRootView(decorView.rootView as ViewGroup)
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                setGravity(Gravity.BOTTOM)
                setMargin(18F)
                // Combined with the margin, the dialog can't be cancelled. Only the two buttons
                // close it.
                setCancelable(false)
                if (SkinManager.isNightMode() && background.dimAmount == 0.4F) background.dimAmount = 0.6F
                if (useCalcKeyboard) calcKeyboard = CalcKeyboard(this.context)
            }
        }.covert(R.layout.dialog_budget_report) { dialog ->
            val ivDontShowAgain = getView<ImageView>(R.id.iv_select)
            //分享
            if (tip) {
                setText(R.id.tv_message, "好棒鸭！${budgetBean.getLastStr()}预算成功完成！\n快去跟好友炫耀一下吧~")
                setText(R.id.tv_share, "炫耀一下")
                getView<ImageView>(R.id.iv_duck).setImageResource(R.mipmap.ic_duck_budget_success)
            } else {
                setText(R.id.tv_message, "${budgetBean.getLastStr()}预算差一点完成，别灰心鸭！\n找出超支原因，继续加油~")
                setText(R.id.tv_share, "求安慰")
                getView<ImageView>(R.id.iv_duck).setImageResource(R.mipmap.ic_duck_budget_failed)
            }
            // The current index is stored as soon as the content is built, before the user chooses
            // anything. The next call then returns early whichever button is pressed.
            BudgetDataHelper.updateBookReport(bookId, curIndex)
            setOnClickListener(R.id.ll_don_show_again) {
                // The checkbox state lives only in isSelected. Passing resource 0 clears the tick
                // image.
                ivDontShowAgain.isSelected = !ivDontShowAgain.isSelected
                if (ivDontShowAgain.isSelected) {
                    ivDontShowAgain.setImageResource(R.mipmap.ic_checked_white)
                } else {
                    ivDontShowAgain.setImageResource(0)
                }
            }
            setOnClickListener(R.id.tv_no) {
                //保存打勾状态
                MMKVUtil.put("budget_report_dialog_dont_show_again".appendGuid(), ivDontShowAgain.isSelected)
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_share) {
                UMUtils.onEvent("budget_sharepop_share")
                //保存打勾状态
                MMKVUtil.put("budget_report_dialog_dont_show_again".appendGuid(), ivDontShowAgain.isSelected)
                // Opens the share screen for the reported period index, with the true flag, before
                // the dialog closes.
                BudgetShareActivity.start(context, index, true)
                dialog.dismiss()
            }
        }.show()
    }
}
