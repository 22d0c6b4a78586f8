/*
 * Lets the user create or edit the current book's category budget: a total amount, a list of
 * category groups, a cycle, a carry-forward switch and a short slogan. loadData loads the stored
 * Budget2 or starts a new one, works out the current period index and fills the adapter with its
 * groups; only groups whose show(index) is true count toward totals and lists. Groups come back
 * from CategoryBudgetSettingActivity through AddCategoryBudgetEvent, and each change runs
 * refreshList before refreshAmount, so the add-button visibility is current when the hint text is
 * chosen. save checks the typed total against the group sum kept in the amount hint, sends
 * analytics events and writes the amount, the switch state and the budget through
 * Budget2DataHelper.
 */
package com.drasatro.duck.feature.budget.category

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.AddCategoryBudgetEvent
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.helper.Budget2DataHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.show
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.TimeZoneUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.double
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryBudgetEditActivity : BaseActivity2() {

    /**
     * Loaded once, on first use, for the current book with type argument 1; refreshList compares
     * its size with the number of category ids already placed in groups to decide whether more can
     * be added.
     */
    val categoryList: List<Category> by lazy {
        CategoryDBHelper.queryCategories(book.localId, 1)
    }

    lateinit var tvTitle: TextView
    lateinit var scrollView: NestedScrollView

    lateinit var groupCategory: Group
    lateinit var recyclerView: RecyclerView
    lateinit var etAmount: EditText
    lateinit var calcKeyboard: CalcKeyboard

    lateinit var tvCycle: TextView
    lateinit var tvStartDay: TextView
    lateinit var tvStartMonth: TextView

    lateinit var groupAuto: Group
    lateinit var groupStartDay: Group
    lateinit var groupStartMonth: Group
    lateinit var switchOpen: Switch
    lateinit var tvAutoDesc: TextView

    lateinit var etSlogan: EditText

    lateinit var ivAdd: ImageView
    lateinit var groupAdd: Group

    lateinit var tvEnd: TextView

    lateinit var tvSizeLimit: TextView

    var adapter = CategoryGroupRVAdapter()

    /**
     * Cleared in loadData when a stored budget exists; it selects between the create and update
     * paths of the Budget2DataHelper save calls and decides whether the setting screen receives
     * the budget.
     */
    var isNew = true
    /**
     * Period index computed in loadData; every show(index), getIndexAmount and getIndexOpen call
     * reads it, so groups and amounts from other periods are ignored.
     */
    var index = 0

    /**
     * Throws if StaticDataManager holds no current book, because of the non-null assertion.
     */
    val book: Book by lazy {
        StaticDataManager.getInstance().book!!
    }

    lateinit var budget: Budget2

    // HINT
    lateinit var ivHint: ImageView
    lateinit var tvHint: TextView

    override fun getLayoutId(): Int = R.layout.activity_category_budget_edit

    override fun isRegisterEventBus(): Boolean = true

    override fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        scrollView = findViewById(R.id.scroll_view)

        groupCategory = findViewById(R.id.group_category)
        recyclerView = findViewById(R.id.recycler_view)
        etAmount = findViewById(R.id.et_amount)

        tvCycle = findViewById(R.id.tv_cycle)
        tvStartDay = findViewById(R.id.tv_start_day)
        tvStartMonth = findViewById(R.id.tv_start_month)
        groupAuto = findViewById(R.id.group_auto)
        groupStartDay = findViewById(R.id.group_start_day)
        groupStartMonth = findViewById(R.id.group_start_month)
        switchOpen = findViewById(R.id.switch_open)
        tvAutoDesc = findViewById(R.id.tv_auto_desc)

        etSlogan = findViewById(R.id.et_slogan)

        ivAdd = findViewById(R.id.iv_add)
        groupAdd = findViewById(R.id.group_add)

        tvEnd = findViewById(R.id.tv_end)

        tvSizeLimit = findViewById(R.id.tv_size_limit)

        ivHint = findViewById(R.id.iv_hint)
        tvHint = findViewById(R.id.tv_hint)

        // keyboard
        SoftInputHelper
            .attach(this)
            .moveBy(scrollView)
            .moveWith(findViewById(R.id.tv_1), etAmount)
    }

    /**
     * Runs on the main thread: a null position appends the returned group, otherwise it replaces
     * the group at that adapter position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: AddCategoryBudgetEvent) {
        if (event.position == null) {
            adapter.addData(event.group)
        } else {
            adapter.setData(event.position, event.group)
        }
        // Refreshes the whole list, then the list layout before the amount, because refreshHint
        // reads groupAdd visibility set by refreshList; passing true makes refreshAmount toast
        // when it clears a total that fell below the new group sum.
        adapter.notifyDataSetChanged()
        refreshList()
        refreshAmount(true)
    }

    private fun refreshList() {
        // Counts category ids, not groups: visible groups with l values "3,5" and "7" give 3.
        val size = budget.g?.filter { it.show(index) }?.flatMap { it.l.split(",") }?.size ?: 0
        // With no ids the category area is hidden and the add icon is centred (bias 0.5);
        // otherwise it is aligned to the start (bias 0).
        val layoutParams = ivAdd.layoutParams as ConstraintLayout.LayoutParams
        if (size == 0) {
            groupCategory.visibility = View.GONE
            layoutParams.horizontalBias = 0.5f
        } else {
            groupCategory.visibility = View.VISIBLE
            layoutParams.horizontalBias = 0f
        }
        ivAdd.layoutParams = layoutParams
        // When every category from categoryList is already used, the add row is hidden;
        // refreshHint treats that hidden row as meaning no categories are left outside the budget.
        if (categoryList.size == size) {
            groupAdd.visibility = View.GONE
        } else {
            groupAdd.visibility = View.VISIBLE
        }
    }

    override fun loadData() {
        calcKeyboard = CalcKeyboard(this)

        // The keyboard fields are filled in by hand only when its context is an Activity;
        // initListener is called either way.
        val activity = calcKeyboard.context as? Activity
        if (activity != null) {
            calcKeyboard.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            calcKeyboard.window = activity.window
            calcKeyboard.decorView = activity.window.decorView
            calcKeyboard.decorRootView = calcKeyboard.decorView.rootView as ViewGroup
            calcKeyboard.keyboardView = LayoutInflater.from(calcKeyboard.context)
                .inflate(R.layout.layout_keyboard_calc, null, false)
            // Keyboard height is derived from the screen width, so it scales with the device
            // instead of being fixed.
            calcKeyboard.keyboardHeight = (screenWidth * 0.8185278f)
            calcKeyboard.editText = etAmount
            calcKeyboard.moveView = findViewById<ConstraintLayout>(R.id.cl_container)
        }
        calcKeyboard.initListener()


        // data
        val bookId = book.localId
        // A stored budget switches the screen into edit mode; without one a fresh Budget2 is used
        // and isNew stays true.
        val totalBudget = Budget2DataHelper.getBudgeting(bookId)
        if (totalBudget == null) {
            budget = Budget2()
        } else {
            isNew = false
            budget = totalBudget
        }
        index = Budget2DataHelper.getIndex(budget, book.startDay)

        TLog.e(
            TAG,
            "edit-json:${Gson().toJson(budget)}")

        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        // A new budget starts with an empty, mutable group list so the adapter and the event
        // handler can add to it.
        if (isNew) {
            budget.g = mutableListOf()
        } else {
            // Appends the ids of visible groups with commas removed; Regex.toString() returns the
            // pattern, so the plain id text is what ends up in the buffer.
            budget.g?.filter { it.show(index) }
                ?.forEach { SELECT_CATEGORY_IDS.append(it.l.replace(",", "").toRegex()) }
            TLog.e(TAG, "SELECT_CATEGORY_IDS-1:${SELECT_CATEGORY_IDS}")
            // Groups whose si is greater than index are also recorded, although show(index) left
            // them out of the list.
            budget.g?.filter { it.si > index }
                ?.forEach { SELECT_CATEGORY_IDS.append(it.l.replace(",", "").toRegex()) }
            TLog.e(TAG, "SELECT_CATEGORY_IDS-2:${SELECT_CATEGORY_IDS}")
            // Switch state and total amount are read for the current index; a stored amount of 0.0
            // leaves the field empty, so the group sum shown as the hint applies.
            switchOpen.isChecked = Budget2DataHelper.getIndexOpen(budget.or, index) == 1
            val amount = Budget2DataHelper.getIndexAmount(budget.ar, index)
            etAmount.setText(if (amount == 0.0) "" else amount.string())
            // An existing budget cannot change its cycle: the arrow is hidden and the cycle row is
            // disabled.
            findViewById<View>(R.id.iv_cycle_arrow).visibility = View.GONE
            // 结束当前预算
            tvEnd.visibility = View.VISIBLE
            findViewById<View>(R.id.view_budget_cycle).isEnabled = false
            tvCycle.isEnabled = false
            tvTitle.text = "修改分类预算"
        }
        // The adapter gets the index before its data so its items are drawn for the same period as
        // the totals.
        adapter.index = index
        TLog.e(TAG, "group-size:${budget.g?.size ?: 0}")
        adapter.setNewInstance(budget.g)
        etSlogan.setText(budget.s ?: "")
        tvSizeLimit.text = "${etSlogan.text.length}/20"

        // Order matters: refreshList sets groupAdd visibility, which refreshAmount then reads
        // through refreshHint.
        refreshCycle()
        refreshList()

        refreshAmount()
    }

    /**
     * Saves the budget; stops with a toast when no group is visible for the current index, or when
     * a positive total is below the hint, which refreshAmount keeps equal to the sum of the
     * visible groups.
     */
    fun save() {
        if (budget.g?.filter { it.show(index) }?.isEmpty() == true) {
            toast("还没有添加分类预算哦")
            return
        }

        var text = etAmount.text.toString()
        // A lone operator or dot left by the calculator is replaced with "0", so the field is no
        // longer empty and a 0.0 amount is saved instead of null.
        if (text == "+" || text == "-" || text == ".") {
            etAmount.setText("0")
        }

        val amount = etAmount.text.double()
        val hint = etAmount.hint.double()
        // The minimum is checked only when a non-zero total was typed. An empty field saves a null
        // amount, and the sum of the groups applies.
        if (amount > 0 && amount < hint) {
            toast("无法创建，总预算小于分类预算总和${hint.string()}")
            return
        }
        budget.s = etSlogan.text.toString()
        var newAmount: Double? = amount
        if (etAmount.text.isEmpty()) {
            newAmount = null
        }
        // totalBudgetType was last set by refreshHint and maps to one of three labels for the
        // analytics event.
        UMUtils.onEvent("budget_createclass_total", when (totalBudgetType) {
            1 -> "其余分类不计入预算"
            2 -> "其余分类计入预算"
            else -> "未分配预算"
        })
        // budget_createclass_target : Int //目标字数
        UMUtils.onEvent("budget_createclass_target", (budget.s?.length ?: 0).toString())
        // budget_createclass_group : Int //创建预算分类的数量
        UMUtils.onEvent("budget_createclass_group", budget.g?.size.toString())
        // budget_createclass_time : String //无 / 每月 / 每年
        UMUtils.onEvent("budget_createclass_time", budget.c?.t?.run(UMUtils::getCycleType))
        // budget_createclass_carryforward : Bool  //结转 开启/关闭
        UMUtils.onEvent("budget_createclass_carryforward", UMUtils.getSwitch(switchOpen.isChecked))
        // The start month is only reported for a yearly cycle (t == 2).
        if (budget.c?.t == 2) {
            // budget_createclass_year_start : Int //每年开始月份
            UMUtils.onEvent("budget_createclass_year_start", "${budget.c?.sr}")
        }
        // Sends one event per group with the number of categories in that group.
        budget.g?.forEach {
            UMUtils.onEvent("budget_createclass_member", it.l.split(",").size.toString())
        }
        // budget_createclass_success  Bool
        UMUtils.onEvent("budget_createclass_success")

        // Amount and switch state are written into the budget for this index before saveBudget
        // stores it.
        Budget2DataHelper.saveCategoryAmount(isNew, newAmount, budget, index)
        Budget2DataHelper.saveCategoryOpen(isNew, if (switchOpen.isChecked) 1 else 0, budget, index)
        Budget2DataHelper.saveBudget(book.localId, budget)

        // Opens the detail screen and closes this one, so back navigation does not return to the
        // editor.
        CategoryBudgetDetailActivity.start(this)
        finish()
    }

    override fun onCreateBefore() {}

    override fun initListener() {
        // The calculator result is written into the amount field, which triggers refreshHint
        // through the text watcher.
        calcKeyboard.okListener = {
            etAmount.setText("$it")
        }
        // For a negative result it shows a toast and returns true; any other result returns false.
        calcKeyboard.interruptListener = {
            if (it < 0) { // 给一些提示信息
                toast { "金额不能小于0" }
                true
            } else {
                false
            }
        }

        // Each edit of the total re-evaluates the hint text and totalBudgetType.
        etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) =
                refreshHint()
        })
        etSlogan.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Shows the slogan length against a limit of 20 characters.
                tvSizeLimit.text = "${s?.length}/20"
            }
        })

        // Passes the budget only when editing; a new budget is sent as null, with no group and no
        // position.
        findViewById<View>(R.id.view_add).setOnClickListener {
            CategoryBudgetSettingActivity.start(this, if (isNew) null else budget, null, null, index)
        }

        findViewById<View>(R.id.view_save).setOnClickListener {
            // While the keyboard's OK key shows "==", an expression is pending: the first tap
            // evaluates it and a second tap saves.
            if (calcKeyboard.tvOk.text == "==") {
                calcKeyboard.tvOk.performClick()
            } else {
                save()
            }
        }

        // budget-cycle
        findViewById<View>(R.id.view_budget_cycle).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)

            // Only the cycle type is changed; refreshCycle then swaps which rows and texts are
            // visible.
            BudgetDialog.showBudgetCycleDialog(this) {
                budget.c?.t = it
                refreshCycle()
            }
        }
        // start-day
        tvStartDay.setOnClickListener {
            Time2Dialog.showDateTimeDialog(
                this,
                budget.ct,
                1,
                false
            ) { time ->
                val from = time.substring(0, 8)
                // The first eight characters of both times are compared as strings, so a date
                // after today is rejected and nothing is stored.
                val to = TimeUtils.getCurrentTime().substring(0, 8)
                if (from > to) {
                    toast("请勿选择未来日期")
                } else {
                    tvStartDay.text = TimeUtils.format(time, TimeUtils.getSlashYearMonthDayFormat())
                    // The picked local time is stored as UTC in budget.ct, while the label shows
                    // it in local format.
                    budget.ct = TimeZoneUtils.localToUTC(time)
                }
            }
        }
        // start-month
        tvStartMonth.setOnClickListener {
            // The chosen month is shown as the label, stored in budget.c.sr and the cycle view is
            // redrawn.
            BudgetDialog.showStartMonthDialog(this, tvStartMonth.text.toString()) {
                tvStartMonth.text = "${it}月"
                budget.c?.sr = it
                refreshCycle()
            }
        }
        // auto
        findViewById<View>(R.id.tv_auto).setOnClickListener {
            // Tapping the label toggles the switch; refreshCycle then rewrites the carry-forward
            // description through refreshDesc.
            switchOpen.isChecked = !switchOpen.isChecked
            refreshCycle()
        }
        tvEnd.setOnClickListener {
            UMUtils.onEvent("budget_report_finish", UMUtils.getBudgetType(false))
            val desc = "确认结束当前的预算吗？"
            AppDialog.showMessageDialog(this, Gravity.BOTTOM, "结束预算", desc, "结束") {
                // Ending a budget stamps et with the current UTC time and saves it right away,
                // independent of save().
                budget.et = TimeZoneUtils.getCurrentUTCTime()
                Budget2DataHelper.saveBudget(book.localId, budget)
                // The detail screen is closed as well, so neither screen shows the ended budget.
                App.finishActivity(CategoryBudgetDetailActivity::class.java)

                UMUtils.onEvent("budget_report_finish_confirm", budget.c?.t?.run(UMUtils::getCycleType))
                finish()
            }
        }

        adapter.addChildClickViewIds(R.id.iv_delete, R.id.iv_edit)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.iv_delete -> {
                    TLog.e(TAG, "real-delete:${index == item.si}")
                    // The removed group's ids are deleted from the shared buffer by a regex
                    // replace, and the buffer is rebuilt from the result.
                    SELECT_CATEGORY_IDS.run {
                        val text =
                            this.replace(item.l.replace(",", "").toRegex(), "")
                        this.clear()
                        this.append(text)
                    }
                    // A group whose si equals the current index is removed outright; any other
                    // group stays in the data with di set to the current index, so show(index)
                    // will hide it from the list and the totals.
                    if (index == item.si) {
                        // 真正删除
                        adapter.remove(item)
                    } else {
                        item.di = index
                        adapter.setData(position, item)
                    }
                    // Same order as onEvent: list layout first, then amount and hint.
                    refreshList()
                    refreshAmount()
                }
                R.id.iv_edit -> {
                    CategoryBudgetSettingActivity.start(this, if (isNew) null else budget, item, position, index)
                }
            }
        }
        // When the soft keyboard closes (height 0), both inputs lose focus.
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height == 0) {
                etAmount.clearFocus()
                etSlogan.clearFocus()
            }
        }
    }

    /**
     * Redraws the cycle rows: t 0 shows the start day and "无", 1 shows "每月" with the carry-forward
     * row, 2 shows "每年" with the carry-forward row and start month; any other value leaves the
     * views as they are.
     */
    fun refreshCycle() {
        refreshDesc()
        when (budget.c?.t) {
            0 -> {
                tvStartDay.text =
                    TimeUtils.format(TimeZoneUtils.utcToLocal(budget.ct), TimeUtils.getSlashYearMonthDayFormat())
                tvCycle.text = "无"
                groupAuto.visibility = View.GONE
                groupStartDay.visibility = View.VISIBLE
                groupStartMonth.visibility = View.GONE
            }
            1 -> {
                tvCycle.text = "每月"
                groupAuto.visibility = View.VISIBLE
                groupStartDay.visibility = View.GONE
                groupStartMonth.visibility = View.GONE
            }
            2 -> {
                tvStartMonth.text = "${budget.c?.sr}月"
                tvCycle.text = "每年"
                groupAuto.visibility = View.VISIBLE
                groupStartDay.visibility = View.GONE
                groupStartMonth.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * Set by refreshHint (1, 2 or 3) and read only by save for analytics; it stays 1 until a hint
     * case changes it.
     */
    var totalBudgetType = 1
    /**
     * Monthly and yearly cycles put 月 or 年 into the text; any other cycle leaves both prefixes
     * empty.
     */
    private fun refreshDesc() {
        val (prefix, timePrefix) = when {
            budget.c?.t == 1 -> Pair("月", "本月")
            budget.c?.t == 2 -> Pair("年", "今年")
            else -> Pair("", "")
        }
        if (switchOpen.isChecked) {
            tvAutoDesc.text = "关闭后，本${prefix}预算金额将会恢复至初始"
        } else {
            tvAutoDesc.text = "开启后，下${prefix}预算金额=预算金额+${timePrefix}剩余预算"
        }
    }

    /**
     * Chooses the text under the total from the typed amount and the sum of visible groups; text
     * that is not a number leaves the hint unchanged.
     */
    fun refreshHint() {
        if (!RegexUtils.isNumber(etAmount.text.toString())) return

        val amount = etAmount.text.double()
        val adapterList = adapter.data
        val total = adapterList.filter { it.show(index) }
            .sumOf { Budget2DataHelper.getIndexAmount(it.ar, index) }

        fun showHide(visible: Boolean) {
            if (visible) {
                tvHint.visibility = View.VISIBLE
                ivHint.visibility = View.VISIBLE
            } else {
                tvHint.visibility = View.GONE
                ivHint.visibility = View.GONE
            }
        }

        // With no visible groups the hint is hidden whatever was typed.
        val size = adapterList.count { it.show(index) }
        if (size == 0) {
            // no item
            showHide(false)
        } else {
            // Example with groups summing to 800: typing 600 hides the hint, 800 gives type 1, and
            // 1000 gives "其余分类预算 200" (type 2) while categories remain, or "未分配预算 200" (type 3)
            // once the add row is hidden.
            if (amount > 0) {
                if (amount < total) {
                    showHide(false)
                } else {
                    if (amount == total) {
                        showHide(true)
                        tvHint.text = "其余分类支出不计入预算"
                        totalBudgetType = 1
                    } else {
                        showHide(true)
                        if (groupAdd.visibility == View.GONE) {
                            totalBudgetType = 3
                            tvHint.text = "未分配预算 ${amount.sub(total).string()}"
                        } else {
                            totalBudgetType = 2
                            tvHint.text = "其余分类预算 ${amount.sub(total).string()}"
                        }
                    }
                }
            } else {
                // A zero or empty total means no separate total, so other categories are reported
                // as outside the budget (type 1).
                showHide(true)
                totalBudgetType = 1
                tvHint.text = "其余分类支出不计入预算"
            }
        }
    }

    /**
     * Sums the current-index amounts of the visible groups; a positive typed total below that sum
     * is cleared, e.g. groups 300 and 500 with 600 typed clear the field and set the hint to 800.
     */
    private fun refreshAmount(toast: Boolean = false) {
        val amount = etAmount.text.double()
        val adapterList = adapter.data
        val total = adapterList.filter { it.show(index) }
            .sumOf { Budget2DataHelper.getIndexAmount(it.ar, index) }

        // check etAmount
        if (amount > 0.0 && amount < total) {
            if (toast) {
                toast("总预算已调整为" + total.string())
            }
            this.etAmount.setText("")
        }
        // reset etAmount's hint Amount
        this.etAmount.hint = total.string()

        // Called after the hint is reset so refreshHint compares against the new total, then the
        // carry-forward text is refreshed.
        refreshHint()
        refreshDesc()
    }

    /**
     * The id buffer is held by the companion object and outlives this instance, so it is emptied
     * here to start the next editor clean.
     */
    override fun onDestroy() {
        super.onDestroy()
        SELECT_CATEGORY_IDS.clear()
    }

    companion object {
        const val TAG = "CategoryBudgetEditActivity"
        /**
         * Shared mutable buffer of the concatenated category ids of the groups in use, filled in
         * loadData and trimmed on delete.
         */
        val SELECT_CATEGORY_IDS = StringBuilder()

        @JvmStatic
        fun start(context: Context, index: Int? = 0) {
            val intent = Intent(context, CategoryBudgetEditActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

}
