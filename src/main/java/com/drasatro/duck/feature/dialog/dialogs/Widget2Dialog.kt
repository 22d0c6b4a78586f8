/*
 * Builds and shows a bottom-sheet dialog where the user picks widget content from three tabs:
 * income/expense entries, capital-account entries and budget entries. showContentChoiceDialog sets
 * up a TDialog and builds the three option lists from string arrays, the user's capital and budget
 * switches and the book's budget data. Each tab button is wired to clickKey, which swaps the
 * adapter's data and the empty-state group. Every item tap updates the adapter's selection,
 * rewrites the summary text and passes the adapter's selected list to the caller's listener, and
 * the first tab is shown by calling clickKey once at the end of setup.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.dialog.WidgetContentRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.ext.filterNotHide
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object Widget2Dialog {

    const val TAG = "Widget2Dialog"

    /**
     * 选项 first：1 起为收支，10 起为资金账户，17 为具体账户（second 为 localId），18 起为预算
     */
    fun showContentChoiceDialog(
        context: Context,
        maxSize: Int,
        bookId: String,
        selectList: List<Pair<Int, String>>,
        listener: (MutableList<Pair<Int, String>>) -> Unit
    ) {
        // The dialog fields below are filled in only when the dialog's context is an Activity;
        // with any other context the block is skipped and covert runs on a dialog that got no
        // window, root view or animations here.
        val dialog = TDialog(context)
        //底部弹出样式
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // The dim amount is raised only while it still holds 0.4, so in night mode a value set
            // elsewhere is kept.
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }

        dialog.covert(R.layout.dialog_widget_content_choice) {
            //分类按钮
            val tvKeyCollect = getView<TextView>(R.id.tv_key_collect)
            val tvKeyAccount = getView<TextView>(R.id.tv_key_account)
            val tvKeyBudget = getView<TextView>(R.id.tv_key_budget)
            //空布局
            val groupEmpty = getView<Group>(R.id.group_empty)
            //当前内容
            val tvContentKey = getView<TextView>(R.id.tv_content_key)
            for (btn in arrayOf(tvKeyCollect, tvKeyAccount, tvKeyBudget)) {
                btn.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())

                btn.background = SkinManager.selector_trend_tab()
            }

            // budgetBean is null when the book has no budget entry; budgetType and budgetAve then
            // fall back to 0, which later gives empty labels and marks the budget as having no
            // average.
            val budgetBean = BudgetDataManager.getInstance().budgetMap[bookId]
            val budgetType = budgetBean?.c?.t ?: 0
            val budgetAve = budgetBean?.c?.ave ?: 0
            //内容adapter
            val adapter = WidgetContentRVAdapter().apply {
                setMaxSize(maxSize)
                setBudgetType(budgetType)
            }
            getView<RecyclerView>(R.id.rv_content).adapter = adapter

            // Income/expense options are keyed from 1 by a pre-increment counter, so a three-item
            // array yields keys 1, 2 and 3.
            val ieStrings = getStringArray(R.array.widget_arr_ie)
            var i = 0
            val ieList = mutableListOf<Pair<Int, String>>().apply {
                addAll(ieStrings.map {
                    Pair(++i, it)
                })
            }

            val capitalList = mutableListOf<Pair<Int, String>>()
            val budgetList = mutableListOf<Pair<Int, String>>()
            UserHelper.getInstance().user.run {
                if (isOpenCapital == 1) {
                    // Capital labels take keys from 10 upward by index, and each visible account
                    // then adds a key-17 entry whose second is its localId, so key 17 can repeat
                    // and accounts differ only by second.
                    capitalList.addAll(getStringArray(R.array.widget_arr_capital).mapIndexed { index, s ->
                        Pair(index + 10, s)
                    })
                    capitalList.addAll(CapitalAccountDBHelper.queryByBookId(bookId, true).filterNotHide().map { account ->
                        Pair(17, account.localId)
                    })
                } else {
                    // With capital switched off the tab is hidden and capitalList stays empty.
                    gone(tvKeyAccount, true)
                }
                if (isOpenBudget == 1) {
                    // name prefixes the total-budget label, dayName the average-spend label and
                    // nowName the still-can-spend label; for example budgetType 2 gives 年, 月 and
                    // 本月.
                    val (name, dayName, nowName) = when (budgetType) {
                        1 -> Triple("月", "日", "今日")
                        2 -> Triple("年", "月", "本月")
                        3 -> Triple("日", "日", "")
                        4 -> Triple("周", "日", "今日")
                        else -> {
                            if (budgetAve == 1) {
                                Triple("日", "日", "今天")
                            } else {
                                Triple("", "", "")
                            }
                        }
                    }
                    // Example: budgetType 3, or type 0 with budgetAve 0, sets noAverage, so the
                    // average entry (key 20 or 23) is left out.
                    val noAverage = budgetType == 3 || (budgetType == 0 && budgetAve == 0)
                    adapter.ave = budgetAve

                    // When g is null or empty the budget uses keys 18, 19, 20 and 25; otherwise it
                    // uses 21, 22, 23 and 26, so the key alone shows which shape was built.
                    if (budgetBean?.g.isNullOrEmpty()) { //预算无分组
                        budgetList.add(Pair(18, "预算金额"))
                        budgetList.add(Pair(19, "剩余预算"))
                        if (!noAverage) {
                            budgetList.add(Pair(20, "${dayName}均可消费"))
                        }

                        budgetList.add(Pair(25, "${nowName}还能消费"))
                    } else {
                        budgetList.add(Pair(21, "${name}总预算"))
                        budgetList.add(Pair(22, "剩余总预算"))
                        if (!noAverage) {
                            budgetList.add(Pair(23, "${dayName}均可消费"))
                        }

                        budgetList.add(Pair(26, "${nowName}还能消费"))
                    }
                } else {
                    gone(tvKeyBudget, true)
                    // The divider tv_line_u is hidden only when both budget and capital are
                    // switched off.
                    gone(getView<View>(R.id.tv_line_u), isOpenCapital == 0)
                }
            }

            // Each listener passes its own view and tab index; clickKey styles that view as the
            // selected tab and loads the matching list.
            tvKeyCollect.setOnClickListener { clickKey(tvKeyCollect, tvKeyAccount, tvKeyBudget, adapter, ieList, groupEmpty, capitalList, budgetList, budgetBean, it, 0)}
            tvKeyAccount.setOnClickListener { clickKey(tvKeyCollect, tvKeyAccount, tvKeyBudget, adapter, ieList, groupEmpty, capitalList, budgetList, budgetBean, it, 1)}
            tvKeyBudget.setOnClickListener { clickKey(tvKeyCollect, tvKeyAccount, tvKeyBudget, adapter, ieList, groupEmpty, capitalList, budgetList, budgetBean, it, 2)}

            // The caller's selection is set before refreshContent runs, so the summary shows the
            // preselected items when the dialog opens.
            adapter.selectedList = selectList


            // The summary joins each selected pair's label from WidgetManager.getShowKey with " /
            // "; an empty selection gives empty text.
            fun refreshContent() { //刷新内容
                tvContentKey.text = adapter.selectedList.joinToString(" / ") {
                    WidgetManager.getShowKey(budgetType, it)
                }
            }
            refreshContent()

            //监听item的点击事件
            adapter.setOnItemClickListener { _, _, position ->
                adapter.getItem(position).apply {
                    // The adapter updates its selection before the summary refresh and the
                    // listener call, so both see the list as it stands after this tap.
                    adapter.setSelected(this)
                    refreshContent()
                    listener.invoke(adapter.selectedList)
                }
            }

            //默认 0
            clickKey(tvKeyCollect, tvKeyAccount, tvKeyBudget, adapter, ieList, groupEmpty, capitalList, budgetList, budgetBean, tvKeyCollect, 0)
        }.show()
    }

    /**
     * type  0->ie  1->capital  2->budget
     */
    private fun clickKey(
        tvKeyCollect: TextView,
        tvKeyAccount: TextView,
        tvKeyBudget: TextView,
        adapter: WidgetContentRVAdapter,
        ieList: MutableList<Pair<Int, String>>,
        groupEmpty: Group,
        capitalList: MutableList<Pair<Int, String>>,
        budgetList: MutableList<Pair<Int, String>>,
        budgetBean: BudgetBean?,
        view: View,
        type: Int
    ) {
        // All three tabs are reset to unselected, normal text before the tapped one is marked, so
        // at most one tab ends up selected and bold.
        for (btn in arrayOf(tvKeyCollect, tvKeyAccount, tvKeyBudget)) {
            btn.isSelected = false
            btn.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        view.isSelected = true
        (view as TextView).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // A type outside 0 to 2 changes only the tab styling and leaves the adapter's data as it
        // was.
        when(type) {
            0 -> {
                adapter.setNewInstance(ieList)
                invisible(groupEmpty, true)
            }
            1 -> {
                adapter.setNewInstance(capitalList)
                invisible(groupEmpty, true)
            }
            // The income/expense and capital tabs always pass true for the empty group; the budget
            // tab passes true only when a budget bean exists for the book.
            2 -> {
                adapter.setNewInstance(budgetList)
                invisible(groupEmpty, budgetBean != null)
            }
        }
    }
}
