/*
 * Creates or edits a budget: either a single total amount, or category groups under an optional
 * total, with a cycle, carry-over switches and a slogan. initData unpacks the BudgetBean passed
 * in, or builds a monthly default, into fields for the current period index. refresh, refreshList,
 * refreshAmount and refreshHint copy those fields into the views. Listeners and dialogs change the
 * fields and re-run the refreshes. save writes the fields back into the bean and persists it
 * through BudgetDataHelper. Group edits come back from the group edit screen as
 * AddBudgetGroupEvent on the EventBus, and SELECT_CATEGORY_IDS is shared through the companion
 * until onDestroy clears it.
 */
package com.drasatro.duck.feature.budget2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.AddBudgetGroupEvent
import com.drasatro.duck.feature.budget2.category.BudgetGroupDetailActivity
import com.drasatro.duck.feature.budget2.category.BudgetGroupEditActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Budget2Dialog
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.MyTextWatcher
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.double
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_budget_edit2.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BudgetEditActivity2 : BaseActivity2() {

    /**
     * True when no BudgetBean extra was passed. In that case tv_done stays hidden, the group
     * screen gets no budget, and save sends the creation analytics and unlocks the medal.
     */
    var isNew = false

    /**
     * 0 is a total budget and 1 is a category budget. For existing beans initData infers it from
     * whether groups exist, and the type dialog can change it.
     */
    var type = 0
    lateinit var calcKeyboard: CalcKeyboard

    /**
     * The bean being edited; save writes every field change back into it before persisting.
     */
    lateinit var budget: BudgetBean

    var isAutoCarryOver = false
    var isOverspendCarryOver = false
    /**
     * Period of the budget that the current time falls in, from BudgetCalcHelper.getIndex.
     * Amounts, carry-over records and group visibility are all read and written at this index.
     */
    var index = 0

    /**
     * Stored cycle code. Its order differs from cycleList, so convert with toIndex before indexing
     * the list and with toCycle after a list choice.
     */
    var cycleType = 1//0无 1月 2年 3日 4周
    val cycleList = arrayOf("无", "每天", "每周", "每月", "每年")

    val aveList = arrayOf("不平均", "平均至每日预算")

    /**
     * Starting month for yearly budgets (cycleType 2); it is only loaded and saved for that cycle.
     */
    var startMonth = 1

    /**
     * Used only when cycleType is 0. An empty endDate means the budget never ends.
     */
    var startDate = curTime()
    var endDate = ""

    /**
     * Case last chosen by refreshHint; it is used only in the analytics sent when a new category
     * budget is saved. It can also hold TYPE_NEW_CATEGORY + 1, meaning the total exceeds the
     * groups and no category is left to add.
     */
    var totalBudgetType = TYPE_NEW_TOTAL

    /**
     * Index into aveList. It is reset to 0 when a cycle is chosen or the end date is cleared,
     * because the averaging row shows only for a no-cycle budget with an end date.
     */
    var aveType = 0

    /**
     * Budget type as loaded; the save click compares it with type to decide whether to ask before
     * resetting history.
     */
    var updateInitType = 0


    companion object {
        const val TAG = "BudgetEditActivity2"

        /**
         * Category ids already taken by groups, with commas stripped. It lives in the companion,
         * so it is shared across instances: initData appends to it, group removal strips from it
         * and onDestroy clears it.
         */
        val SELECT_CATEGORY_IDS = StringBuilder()

        val TYPE_NEW_TOTAL = 1
        val TYPE_NEW_CATEGORY = 2

        /**
         * @param type 0为总预算，1为分类预算
         */
        @JvmStatic
        fun start(context: Context, budget: BudgetBean? = null, type: Int = 0) {
            // A null budget means create. The type extra is only a starting value, because
            // initData re-derives it for existing budgets.
            val intent = Intent(context, BudgetEditActivity2::class.java)
            intent.putExtra("budget", budget)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Registration lets onEvent receive AddBudgetGroupEvent from the group edit screen.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddBudgetGroupEvent) {
        // A null position means a new group to append; otherwise the edited group replaces the one
        // at that position.
        if (event.position == null) {
            adapter.addData(event.group)
        } else {
            adapter.setData(event.position, event.group)
        }
        TLog.e(TAG, "AddBudgetGroupEvent:${adapter.data.size}")
        adapter.notifyDataSetChanged()
        refreshList()
        // Passing true shows a toast if the typed total is cleared for falling below the new group
        // sum.
        refreshAmount(true)
    }

    override fun getLayoutId() = R.layout.activity_budget_edit2

    val book: Book by lazy {
        // Throws if StaticDataManager holds no current book, so this screen needs a book selected
        // before it opens.
        StaticDataManager.getInstance().book!!
    }

    var adapter = GroupRVAdapter()

    val categoryList: List<Category> by lazy {
        // refreshList compares the size of this list with the number of used ids to decide whether
        // the add row is shown.
        CategoryDBHelper.queryCategories(book.localId, 1)
    }

    override fun initView() {
        val bg = findViewById<EditText>(R.id.et_slogan).background
        tint(bg, SkinManager.bgSloganBorder())
        findViewById<TextView>(R.id.tv_done).setTextColor(SkinManager.colorThemeLight())

        recycler_view.adapter = adapter
        recycler_view.itemAnimator = null

        // The keyboard is configured only when its context is an Activity. It attaches to the
        // window decor, writes into et_amount and moves fl_content when it opens; its height is a
        // fixed fraction of the screen width.
        calcKeyboard = CalcKeyboard(this).apply {
            if (context is Activity) {
                isInit = true
                KeyboardUtils.hideSoftInput((context as Activity?)!!)
                window = (context as Activity).window
                decorView = (context as Activity).window.decorView
                decorRootView = decorView.rootView as ViewGroup
                keyboardView = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_calc, null, false)
                keyboardHeight = screenWidth * 0.8185278f
                editText = et_amount
                moveView = fl_content
            }
        }
        calcKeyboard.initListener()
    }

    override fun initData() {
        // A missing extra, or one that is not a BudgetBean, leads to the create path.
        val bean = intent.getParcelableExtra<Parcelable>("budget") as? BudgetBean
        type = intent.getIntExtra("type", 0)

        if (null == bean) {
            isNew = true
            // New budgets default to a monthly cycle starting at the current month, with ct set to
            // now.
            budget = BudgetBean().apply {
                this.c = BudgetBean.Cycle().apply {
                    t = 1
                    sr = DuckDateHelper.curMonth
                    f = 1
                }
                ct = curUTCTime()
            }
        } else {
            this.budget = bean
            if (this.budget.sor == null) {
                // Beans without overspend records get one closed record at index 0, so sor is
                // non-null for the flatOr read below and for saveOpen in save.
                this.budget.sor = mutableListOf(BudgetBean.OpenRecord(0, 0))
            }
            index = BudgetCalcHelper.getIndex(budget, curTime(), book.startDay)
            adapter.index = index
            // Ids of groups visible in this period, and of groups starting after it, are marked as
            // taken.
            budget.g?.filter { it.show(index) }?.forEach {
                SELECT_CATEGORY_IDS.append(it.l.replace(",", "").toRegex(), "")
            }
            budget.g?.filter { it.si > index }?.forEach {
                SELECT_CATEGORY_IDS.append(it.l.replace(",", "").toRegex(), "")
            }
            // flatAr gives an index-to-amount map, rebuilt as AmountRecords, and getIndexAmount
            // picks the amount for the current period.
            val curAr = BudgetDataHelper.flatAr(budget.ar, index).map { BudgetBean.AmountRecord(it.key, it.value) }
            val amount = BudgetDataHelper.getIndexAmount(curAr, index)
            // A zero amount shows as an empty field, so the hint, which is the sum of the groups,
            // shows instead.
            et_amount.setText(if (amount == 0.0) "" else amount.string())
            et_total_amount.setText(if (amount == 0.0) "" else amount.string())
            et_slogan.setText(budget.s ?: "")
            cycleType = bean.cycleType()
            if (cycleType != 0) {
                // or is assumed non-null for cyclic budgets; the !! throws otherwise. A value of 1
                // at this index means the switch is on.
                val curRecords = BudgetDataHelper.flatOr(bean.or!!, index).map {
                    BudgetBean.OpenRecord(it.key, it.value)
                }
                isAutoCarryOver = BudgetDataHelper.getIndexOpen(curRecords, index) == 1
                if (bean.sor != null) {
                    val curClassRecords = BudgetDataHelper.flatOr(bean.sor!!, index).map {
                        BudgetBean.OpenRecord(it.key, it.value)
                    }
                    isOverspendCarryOver = BudgetDataHelper.getIndexOpen(curClassRecords, index) == 1
                }
            }
            if (cycleType == 2) {
                startMonth = budget.c.sr ?: 1
            }
            // Only existing budgets get the button that ends the budget.
            tv_done.gone(false)
            // The type comes from the data: any group makes it a category budget.
            if (budget.g.isNullOrEmpty()) {
                this.type = 0
            } else {
                this.type = 1
                adapter.setNewInstance(budget.g!!)
            }
            updateInitType = this.type
            TLog.e(TAG, "cycleType:$cycleType   isAutoCarryOver:$isAutoCarryOver   isOverspendCarryOver:$isOverspendCarryOver   amount:$amount")
            startDate = bean.c.st ?: curTime()
            endDate = bean.c.et ?: ""
            aveType = bean.c.ave ?: 0
        }
        tv_title.text = if (isNew) "创建预算" else if (this.type == 0) "修改总预算" else "修改分类预算"
    }

    override fun loadData() {
        refresh()
        refreshList()
        refreshAmount()
    }

    /**
     * Copies type, cycle, carry-over and date fields into the views, so it must run after any of
     * them changes. It also points the calculator keyboard at the amount field of the current
     * type.
     */
    fun refresh() {
        if (type == 0) {
            calcKeyboard.resetEditText(et_total_amount)
            iv_budget_type.setImageResource(R.mipmap.ic_budget_total)
            tv_budget_type.text = "总预算"
            ll_category_budget.gone(true)
            ll_total_budget.gone(false)
        } else {
            calcKeyboard.resetEditText(et_amount)
            iv_budget_type.setImageResource(R.mipmap.ic_budget_category)
            tv_budget_type.text = "分类预算"
            ll_category_budget.gone(false)
            ll_total_budget.gone(true)
        }

        ll_auto_carry_over.gone(cycleType == 0)
        ll_start_end.gone(cycleType != 0)
        // Averaging applies only with no cycle and a set end date.
        ll_ave.gone(cycleType != 0 || endDate.isEmpty())
        ll_start_month.gone(cycleType != 2)

        tv_start_month.text = "${startMonth}月"

        switch_auto_carry_over.isChecked = isAutoCarryOver
        // Overspend carry-over is offered only while remaining carry-over is on.
        ll_overspend_carry_over.gone(!isAutoCarryOver)
        switch_overspend_carry_over.isChecked = isOverspendCarryOver

        tv_start_end_date.text = "${startDate.formatTime(TimeUtils.getSlashYearMonthDayFormat())}-" +
                if (endDate.isEmpty()) {
                    "永不结束"
                } else {
                    endDate.formatTime(TimeUtils.getSlashYearMonthDayFormat())
                }
        // The cycle code goes through toIndex first; for example monthly (1) maps to index 3,
        // "每月".
        tv_cycle.text = cycleList[cycleType.toIndex()]
        tv_ave.text = aveList[aveType]
    }

    private fun refreshList() {
        // Counts ids across groups visible at index by splitting each group's comma list; for
        // example, groups "3,5" and "8" give 3 ids.
        val ids = adapter.data.filter { it.show(index) }.map { it.l.split(",") }.flatten()
        if (ids.isEmpty()) {
            ll_category_hint.gone(true)
            view_line.gone(true)
            recycler_view.gone(true)
            // With no groups, the add row is centered as the only content.
            ll_add.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        } else {
            ll_category_hint.gone(false)
            view_line.gone(false)
            recycler_view.gone(false)
            ll_add.setGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        }
        // When used ids match the category count, for example 12 of 12, the add row is hidden.
        // refreshHint reads this visibility, so refreshList must run before it.
        ll_add.gone(categoryList.size == ids.size)
    }

    /**
     * Sums the visible groups' amounts at index and shows the sum as the total field's hint. A
     * typed total below the sum is cleared so the sum applies; for example, groups of 300 and 500
     * with 600 typed clear the field and show 800 as the hint.
     */
    private fun refreshAmount(toast: Boolean = false) {
        val amount = et_amount.text.double()
        var totalBudget = 0.0
        adapter.data.filter { it.show(index) }.forEach { totalBudget += BudgetCalcHelper.getIndexAmount(it.ar, index) }

        if (amount > 0 && amount < totalBudget) {
            if (toast) {
                toast("总预算已调整为${totalBudget.string()}")
            }
            et_amount.setText("")
        }
        // save reads this hint back as the minimum allowed total.
        et_amount.hint = totalBudget.string()
        refreshHint()
        refreshDesc()
    }

    fun refreshDesc() {
        // Period words for each cycle code. Cycle 0 gets empty strings, since the carry-over rows
        // are hidden then.
        val (cur, next, curCycle) = when (cycleType) {
            1 -> Triple("本月", "下月", "本月")
            2 -> Triple("今年", "明年", "今年")
            3 -> Triple("今天", "明天", "今天")
            4 -> Triple("本周", "下周", "本周")
            else -> Triple("", "", "")
        }

        val preAmount = et_amount.text.double()
        if (switch_auto_carry_over.isChecked) {
            // The switch state is read rather than the field, so the text follows whatever refresh
            // last copied into the switch.
            tv_auto_desc.text = "关闭后，${cur}预算金额将会恢复至$preAmount"
        } else {
            tv_auto_desc.text = "开启后，${next}预算金额=预算金额+${curCycle}剩余预算"
        }
        tv_auto_co_desc.text = "开启后，${cur}预算超支，${next}预算会自动扣除"
    }

    fun refreshHint() {
        // Text that RegexUtils does not accept as a number leaves the hint as it was.
        if (!RegexUtils.isNumber(et_amount.text.toString())) {
            return
        }

        val amount = et_amount.text.double()
        var totalBudget = 0.0
        adapter.data.filter { it.show(index) }.forEach { totalBudget += BudgetCalcHelper.getIndexAmount(it.ar, index) }

        val count = adapter.data.count { it.show(index) }
        // With no visible groups there is nothing to compare, so the hint is hidden.
        if (count == 0) {
            showHide(false)
        } else {
            if (amount > 0) {
                when {
                    amount < totalBudget -> {
                        showHide(false)

                    }
                    amount == totalBudget -> {
                        showHide(true)
                        tv_hint.text = "其余分类支出不计入预算"
                        totalBudgetType = TYPE_NEW_TOTAL
                    }
                    else -> {
                        showHide(true)
                        //判断是否有新建分类按钮
                        if (ll_add.visibility == View.GONE) {
                            totalBudgetType = TYPE_NEW_CATEGORY + 1
                            tv_hint.text = "未分配预算 ${sub(amount, totalBudget).string()}"
                        } else {
                            totalBudgetType = TYPE_NEW_CATEGORY
                            tv_hint.text = "其余分类预算 ${sub(amount, totalBudget).string()}"
                        }

                    }
                }
            } else {
                // An empty or zero total means the group sum is the budget, so other categories
                // are left out.
                showHide(true)
                totalBudgetType = TYPE_NEW_TOTAL
                tv_hint.text = "其余分类支出不计入预算"
            }
        }
    }

    private fun showHide(isVisible: Boolean) {
        iv_hint.invisible(!isVisible)
        tv_hint.invisible(!isVisible)
    }

    override fun initListener() {
        // The keyboard result goes to both amount fields, so switching type keeps the amount.
        calcKeyboard.okListener = { value ->
            et_amount.setText(value.string())
            et_total_amount.setText(value.string())
        }
        // Returning true blocks a negative result and shows a toast; returning false lets the
        // value through.
        calcKeyboard.interruptListener = setInterruptListener@{ value ->
            if (value < 0) {
                toast { "金额不能小于0" }
                return@setInterruptListener true
            }
            return@setInterruptListener false
        }

        et_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Typing only updates the hint. Clearing a total below the group sum happens in
                // refreshAmount, when groups change.
                refreshHint()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })


        ll_type_switch.setOnClickListener {
            Budget2Dialog.showBudgetTypeDialog(this) {
                this.type = it
                refresh()
            }
        }

        ll_cycle.setOnClickListener {
            AppDialog.showListChoiceDialog(this, "选择预算周期", cycleList[cycleType.toIndex()], cycleList) {
                // The dialog returns a list index, which is converted to a cycle code; for
                // example, choosing "每周" (index 2) gives 4. The check below uses the index, where
                // 0 means "无" in both schemes.
                this.cycleType = it.toCycle()
                if (it == 0) {
                    //无周期时关闭结转
                    isAutoCarryOver = false
                    isOverspendCarryOver = false
                } else {
                    // Averaging exists only without a cycle, so it is reset here.
                    aveType = 0
                }
                refresh()
                refreshDesc()
            }
        }

        ll_start_month.setOnClickListener {
            Budget2Dialog.showStartMonthDialog(this, tv_start_month.text.toString()) {
                startMonth = it
                refresh()
            }
        }

        ll_add.setOnClickListener {
            // Existing budgets pass the bean and index to the group screen; its result comes back
            // through onEvent.
            BudgetGroupEditActivity.start(this, if (isNew) null else budget, index = index)
        }

        ll_auto_carry_over.setOnClickListener {
            // Only the field is toggled here; refresh copies it into the switch.
            isAutoCarryOver = !isAutoCarryOver
            //关闭时超支结转也关闭
            if (!isAutoCarryOver) {
                isOverspendCarryOver = false
            }
            refreshDesc()
            refresh()
        }

        ll_overspend_carry_over.setOnClickListener {
            isOverspendCarryOver = !isOverspendCarryOver
            refresh()
        }

        // After confirmation, ends the budget: stamps et with now, saves, closes both detail
        // screens and finishes.
        tv_done.setOnClickListener {
            UMUtils.onEvent("budget_report_finish", UMUtils.getBudgetType(false))
            val content = "确认结束当前的预算吗？"
            AppDialog.showMessageDialog(this, Gravity.BOTTOM, "结束预算", content, "结束") {
                budget.et = curUTCTime()
                BudgetDataHelper.saveBudget(book.localId, budget, true)
                App.finishActivity(BudgetDetailActivity2::class.java)
                App.finishActivity(BudgetGroupDetailActivity::class.java)
                UMUtils.onEvent("budget_report_finish", UMUtils.getBudgetType(type == 0))
                UMUtils.onEvent("budget_report_finish_confirm", UMUtils.getCycleType(budget.c.t))
                finish()
            }
        }

        ll_start_end.setOnClickListener {
            Budget2Dialog.showStartEndDateDialog(this, startDate, endDate) { start, end ->
                startDate = start
                endDate = end
                if (endDate.isEmpty()) {
                    aveType = 0
                }
                refresh()
            }
        }

        ll_ave.setOnClickListener {
            AppDialog.showListChoiceDialog(this, "平均预算", aveList[aveType], aveList) {
                aveType = it
                refresh()
            }
        }

        adapter.addChildClickViewIds(R.id.tv_remove, R.id.iv_set)
        adapter.setOnItemChildClickListener { _, view, position ->
            val data = adapter.getItem(position)
            when (view.id) {
                R.id.tv_remove -> {

                    TLog.e(TAG, "real-delete:${index == data.si}")

                    // The group's ids are stripped from the shared text, and the builder is
                    // refilled with the result.
                    val result = SELECT_CATEGORY_IDS.replace(data.l.replace(",", "").toRegex(), "")
                    SELECT_CATEGORY_IDS.clear()
                    SELECT_CATEGORY_IDS.append(result)
                    // A group that started in this period is removed. An older group stays in the
                    // list with di set to index, so save still writes it into budget.g.
                    if (index == data.si) {
                        adapter.remove(data)
                    } else {
                        data.di = index
                        adapter.setData(position, data)
                    }
                    refreshList()
                    refreshAmount()
                }
                R.id.iv_set -> BudgetGroupEditActivity.start(this, if (isNew) null else budget, data, position, index)
            }
        }

        // The slogan counter shows the current length out of 20.
        tv_size_limit.text = "${et_slogan.length()}/20"
        et_slogan.addTextChangedListener(object : MyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_size_limit.text = ("${s.length}/20")
            }
        })

        tv_save.setOnClickListener {
            // Changing the cycle or type of an existing budget asks for confirmation and then
            // saves with force, which closes the old record first.
            if (!isNew && (cycleType != budget.c.t || updateInitType != type)) {
                AppDialog.showMessageDialog(this, _title = "修改预算", _message = "确认修改预算类型吗？当前预算历史报告将会重置哦", _ok = "修改") {
                    save(force = true)
                }
            } else {
                save()
            }
        }
    }

    /**
     * Saves the budget ended at now, then sets ct to now and clears et, so the following save
     * writes it as newly started. et must be set before this save and cleared after it.
     */
    private fun BudgetEditActivity2.needDone() {
        budget.et = curUTCTime()
        BudgetDataHelper.saveBudget(book.localId, budget, true, false)
        budget.ct = curUTCTime()
        budget.et = ""
    }

    private fun save(force: Boolean = false) {
        if (type == 1) {
            val groupList = adapter.data.filter { it.show(index) }
            if (groupList.isEmpty()) {
                toast("还没有添加分类预算哦")
                return
            }
            val amount = et_amount.text.double()
            val hintAmount = et_amount.hint.double()
            // An empty total is allowed and passed on as null. A typed total below the hint, which
            // is the group sum, is refused.
            if (et_amount.text.isNotEmpty() && amount < hintAmount) {
                toast("无法创建，总预算小于分类预算总和${hintAmount.string()}")
                return
            }
            if (force) {
                needDone()
            }
            BudgetDataHelper.saveAmount(isNew, if (et_amount.text.isEmpty()) null else amount, budget, index)
            // All groups are written, including those marked with di, not only the visible ones.
            budget.g = adapter.data
        } else {
            // An empty total field is saved as 0.0.
            val amount = if (et_total_amount.text.isEmpty()) 0.0 else et_total_amount.text.double()
            if (amount < 0) {
                toast { "金额不能小于0" }
                return
            }
            if (force) {
                needDone()
            }
            BudgetDataHelper.saveAmount(isNew, amount, budget, index)
            // Total budgets drop their groups.
            budget.g = null
        }
        budget.s = et_slogan.text.toString()
        // The cycle object is rebuilt, so only the fields set below survive; sr is kept only for
        // yearly budgets.
        budget.c = BudgetBean.Cycle().apply {
            t = cycleType
            if (cycleType == 0) {
                // dayMin and dayMax widen the dates to whole days.
                st = startDate.dayMin()
                et = if (endDate.isEmpty()) "" else endDate.dayMax()
                ave = aveType
            } else {
                if (cycleType == 2) {
                    sr = startMonth
                    if (isNew) {
                        if (type == 0) {
                            UMUtils.onEvent("budget_createall_year_start", sr.toString())
                        } else {
                            UMUtils.onEvent("budget_createclass_year_start", sr.toString())
                        }
                    }
                }

                // 剩余结转
                val curRecords =
                    (budget.or ?: mutableListOf()).apply {
                        // saveOpen writes the switch state at index into the list, which is a new
                        // list when the bean has none.
                        BudgetDataHelper.saveOpen(
                            isNew,
                            if (switch_auto_carry_over.isChecked) 1 else 0,
                            this,
                            index
                        )
                    }

                // 超支结转
                val curClassRecords =
                    (budget.sor ?: mutableListOf()).apply {
                        BudgetDataHelper.saveOpen(
                            isNew,
                            if (switch_overspend_carry_over.isChecked) 1 else 0,
                            this,
                            index
                        )

                    }

                budget.or = curRecords
                budget.sor = curClassRecords
            }

        }
        TLog.e(TAG, "save-json:" + Gson().toJson(budget))

        // Analytics and the medal unlock run only for new budgets.
        if (isNew) {
            if (type == 0) {
                UMUtils.onEvent("budget_createall_target", "${et_slogan.text.toString().length}")
                UMUtils.onEvent("budget_createall_time", UMUtils.getCycleType(budget.c.t))
                val carryForward = if (switch_auto_carry_over.isChecked) {
                    if (switch_overspend_carry_over.isChecked) {
                        "超支结转"
                    } else {
                        "仅剩余结转"
                    }
                } else {
                    "关闭"
                }
                UMUtils.onEvent("budget_createall_carryforward", carryForward)
                UMUtils.onEvent("budget_createall_success")
            } else {
                UMUtils.onEvent("budget_createclass_group", "${budget.g?.size}")
                UMUtils.onEvent("budget_createclass_target", "${et_slogan.text.toString().length}")
                UMUtils.onEvent("budget_createclass_time", UMUtils.getCycleType(budget.c.t))
                val carryForward = if (switch_auto_carry_over.isChecked) {
                    if (switch_overspend_carry_over.isChecked) {
                        "超支结转"
                    } else {
                        "仅剩余结转"
                    }
                } else {
                    "关闭"
                }
                UMUtils.onEvent("budget_createclass_carryforward", carryForward)
                UMUtils.onEvent("budget_createclass_success")
                budget.g?.forEach {
                    UMUtils.onEvent("budget_createclass_member", "${it.l.split(",").size}")
                }
                // totalBudgetType holds the case refreshHint chose last.
                when (totalBudgetType) {
                    TYPE_NEW_TOTAL -> {
                        UMUtils.onEvent("budget_createclass_total", "其余分类不计入预算")
                    }
                    TYPE_NEW_CATEGORY -> {
                        UMUtils.onEvent("budget_createclass_total", "其余分类计入预算")
                    }
                    else -> {
                        UMUtils.onEvent("budget_createclass_total", "未分配预算")
                    }
                }

            }
            HymMedalHelper.unLock(MedalType.ADD_BUDGET)
        }

        val bookLocalId = book.localId
        // The callback runs after saving: it closes the detail screens, reopens the one matching
        // the budget's kind (group or total), and finishes this screen.
        BudgetDataHelper.saveBudget(bookLocalId, budget) {
            App.finishActivity(BudgetDetailActivity2::class.java)
            App.finishActivity(BudgetGroupDetailActivity::class.java)

            if (budget.g.isNullOrEmpty()) {
                BudgetDetailActivity2.start(this, bookLocalId)
            } else {
                BudgetGroupDetailActivity.start(this, bookLocalId)
            }
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The builder lives in the companion, so clearing it here stops stale ids from reaching
        // the next edit screen.
        SELECT_CATEGORY_IDS.clear()
    }

    /**
     * Maps a cycleList index to a cycle code: 1 ("每天") gives 3, 2 ("每周") gives 4, 3 ("每月") gives
     * 1, and 4 or more gives 2 (yearly).
     */
    fun Int.toCycle(): Int {
        return when (this) {
            0 -> 0
            1 -> 3
            2 -> 4
            3 -> 1
            else -> 2
        }
    }

    /**
     * Inverse of toCycle. An unknown code maps to 4, the yearly entry.
     */
    fun Int.toIndex(): Int {
        return when (this) {
            0 -> 0
            3 -> 1
            4 -> 2
            1 -> 3
            else -> 4
        }

    }


}
