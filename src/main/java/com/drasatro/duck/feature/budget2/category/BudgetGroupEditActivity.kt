/*
 * Lets the user create or edit one budget group: a name, an amount and a set of chosen categories
 * picked from a paged grid. start packs the extras, onCreateBefore reads them and decides new
 * versus edit, and loadData loads the categories, sets up the calculator keyboard and calls reset
 * to fill the grid and form. Taps and the select-all toggle change the adapter's selectList and
 * may regenerate the name. save splits the choice into included and filtered id lists, rewrites
 * the shared BudgetEditActivity2.SELECT_CATEGORY_IDS, posts an AddBudgetGroupEvent, then finishes
 * or resets for another group.
 */
package com.drasatro.duck.feature.budget2.category

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.AddBudgetGroupEvent
import com.drasatro.duck.feature.budget2.BudgetCalcHelper
import com.drasatro.duck.feature.budget2.BudgetDataHelper
import com.drasatro.duck.feature.budget2.BudgetEditActivity2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.getScreenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.filterShow
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.google.gson.Gson

import kotlin.math.ceil

import org.greenrobot.eventbus.EventBus

class BudgetGroupEditActivity : BaseActivity2() {
    val dataManager = StaticDataManager.getInstance()
    val book = dataManager.book
    val adapter by lazy { GroupGVPAdapter(this) }
    lateinit var calcKeyboard: CalcKeyboard

    var categoryList: MutableList<Category> = mutableListOf()
    /**
     * True while the name field is changed by code, so the text watcher does not treat the change
     * as user typing.
     */
    var updateNameBySetText = false
    /**
     * Stays true until the user types a name or an existing group is opened; while true,
     * selections rewrite the name.
     */
    var enableUpdateNameByAuto = true
    var isNew = false
    /**
     * Period index used to read and store the group's amount; onCreateBefore replaces the extra
     * with a value computed from the budget.
     */
    var index = 0
    var position = 0
    var budget: BudgetBean? = null

    private val indicatorView by lazy {
        IndicatorView(this).setIndicatorStyle(2)
            .setIndicatorRadius(2.75f).setIndicatorRadius(2.75f)
            .setIndicatorSpacing(6.67f).setIndicatorColor(SkinManager.point())
            .setIndicatorSelectorColor(SkinManager.colorThemeLight())
    }

    /**
     * Rebuilds the grid and form from categoryList and group; loadData calls it after categoryList
     * is filled, and save calls it when adding again.
     */
    fun reset() {
        // Categories already used by another group are hidden, except those belonging to this group
        val showCategoryList = categoryList.filter {
            // A category claimed in the shared id text is hidden unless its id also appears in
            // this group's comma-joined l string, so editing keeps the group's own categories
            // visible.
            !BudgetEditActivity2.SELECT_CATEGORY_IDS.contains(it.localId) || group.l.contains(it.localId) || group.l == it.localId
        }
        TLog.e(TAG, BudgetEditActivity2.SELECT_CATEGORY_IDS.toString() + "--" + showCategoryList.size)
        val selectList = categoryList.filter { group.l.contains(it.localId) || group.l == it.localId }
        // Fifteen cells per page: for example 16 visible categories give ceil(1.07) = 2 indicator
        // pages.
        indicatorView.initIndicatorCount(ceil(showCategoryList.size / 15f).toInt())
        adapter.clear()
        adapter.addAll(showCategoryList)
        resetLayout()
        findViewById<EditText>(R.id.et_amount).setText("")
        // A new group preselects the first visible category and names itself from it; with nothing
        // left to choose, the screen closes at once.
        if (isNew) {
            if (showCategoryList.isEmpty()) {
                finish()
            } else {
                adapter.selectList.add(showCategoryList[0])
                changeName(true)
                adapter.notifyDataSetChanged()
            }
        } else {
            // Editing keeps the stored name, so auto naming is switched off before the saved name
            // is written.
            enableUpdateNameByAuto = false
            adapter.selectList.addAll(selectList)
            findViewById<EditText>(R.id.et_name).setText(group.n)
            findViewById<TextView>(R.id.tv_name_length).text = "${findViewById<EditText>(R.id.et_name).text.length}/15"
            adapter.notifyDataSetChanged()
            // The amount shown is the group's stored amount for the current period index.
            val indexAmount = BudgetDataHelper.getIndexAmount(group.ar, index)
            findViewById<EditText>(R.id.et_amount).setText(indexAmount.string())
        }

        // The toggle reads "clear all" only when every visible category is selected; an empty list
        // with nothing selected also counts as all selected.
        if (adapter.selectList.size == showCategoryList.size) {
            findViewById<TextView>(R.id.tv_select_all).text = CLEAR_ALL
        } else {
            findViewById<TextView>(R.id.tv_select_all).text = SELECT_ALL
        }
    }

    /**
     * The row count follows the number of cells: 0 to 5 give 1 row, 6 to 10 give 2, more give 3.
     * For example, 7 categories give 2 rows and a height ratio of "h,5:2".
     */
    fun resetLayout() {
        findViewById<DraggableGridViewPager>(R.id.grid_view_pager).rowCount = when (adapter.count) {
            in 0..5 -> {
                1
            }
            in 6..10 -> {
                2
            }
            else -> {
                3
            }
        }


        (findViewById<DraggableGridViewPager>(R.id.grid_view_pager).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "h,5:" + findViewById<DraggableGridViewPager>(R.id.grid_view_pager).rowCount
        indicatorView.initIndicatorCount(ceil(adapter.count / 15f).toInt())
    }

    /**
     * Builds a name from the first three selected category names joined by "、", adding "等" when
     * more are selected. For example, A, B, C and D give "A、B、C等", and no selection gives an empty
     * name.
     */
    private fun changeName(updateNameBySetText: Boolean = false) {
        this.updateNameBySetText = updateNameBySetText
        findViewById<EditText>(R.id.et_name).setText(
            adapter.selectList
                .subList(0, 3.coerceAtMost(adapter.selectList.size))
                .joinToString("、") { it.name } + if (adapter.selectList.size > 3) "等" else ""
        )
    }

    /**
     * Starts empty for a new group; onCreateBefore replaces it with the group passed in when
     * editing.
     */
    var group = BudgetBean.Group()

    companion object {
        const val TAG = "BudgetGroupEditActivity"
        const val CLEAR_ALL = "取消全选"
        const val SELECT_ALL = "全选"

        @JvmStatic
        fun start(context: Context, budget: BudgetBean? = null, group: BudgetBean.Group? = null, position: Int? = null, index: Int? = null) {
            val intent = Intent(context, BudgetGroupEditActivity::class.java)
            intent.putExtra("group", group)
            intent.putExtra("budget", budget)
            intent.putExtra("position", position)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_budget_group_edit
    override fun onCreateBefore() {
        super.onCreateBefore()
        val group = intent.getParcelableExtra<BudgetBean.Group>("group")
        budget = intent.getParcelableExtra<BudgetBean>("budget")
        position = intent.getIntExtra("position", 0)
        index = intent.getIntExtra("index", 0)
        // With a budget, the index comes from the current time and the book's start day, which
        // defaults to 1; without a budget, it is 0.
        index = if (budget == null) {
            0
        } else {
            BudgetCalcHelper.getIndex(budget!!, curTime(), book?.startDay ?: 1)
        }

        if (group == null) {
            isNew = true
        } else {
            this.group = group
            TLog.e(TAG, "update-group:${Gson().toJson(group)}")
            isNew = false
        }


    }

    @Suppress("SetTextI18n")
    override fun initView() {
        // The indicator must be bound to the pager before it is added to the layout, so its dots
        // follow page changes.
        indicatorView.bind(findViewById<DraggableGridViewPager>(R.id.grid_view_pager))
        findViewById<RelativeLayout>(R.id.rl_indicator).addView(indicatorView, indicatorView.params)

        SoftInputHelper.attach(this).moveBy(findViewById<ScrollView>(R.id.scroll_view)).moveWith(findViewById<EditText>(R.id.et_name), findViewById<EditText>(R.id.et_name))
        SoftInputHelper.attach(this).moveBy(findViewById<ScrollView>(R.id.scroll_view)).moveWith(findViewById<EditText>(R.id.et_amount), findViewById<EditText>(R.id.et_amount))
        findViewById<DraggableGridViewPager>(R.id.grid_view_pager).apply {
            setAdapter(this@BudgetGroupEditActivity.adapter)
        }
    }

    var touchedChildSet = mutableSetOf<Category>()

    override fun initListener() {
        // A tap toggles the category in the adapter. The name is regenerated only while auto
        // naming is on, and the toggle label is compared against all cells now in the adapter.
        findViewById<DraggableGridViewPager>(R.id.grid_view_pager).setOnClickXYInChildRectListener { i, _, _, _ ->
            val category = adapter.getItem(i)
            adapter.clickItem(category!!)
            if (enableUpdateNameByAuto) {
                changeName(true)
            }

            if (adapter.selectList.size == adapter.count) {
                findViewById<TextView>(R.id.tv_select_all).text = CLEAR_ALL
            } else {
                findViewById<TextView>(R.id.tv_select_all).text = SELECT_ALL
            }
        }
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // A change not flagged as coming from code means the user typed, so auto naming stays
            // off for this group; the flag is then cleared so the next change is judged on its
            // own.
            override fun afterTextChanged(s: Editable?) {
                if (!updateNameBySetText) {
                    enableUpdateNameByAuto = false
                }
                findViewById<TextView>(R.id.tv_name_length).text = "${s.toString().length}/15"
                updateNameBySetText = false
            }

        })
        // The selection is always cleared first. It is refilled with every cell only when the
        // label read "select all", so the same button both selects and clears.
        findViewById<TextView>(R.id.tv_select_all).setOnClickListener {
            adapter.selectList.clear()
            updateNameBySetText = true
            if (findViewById<TextView>(R.id.tv_select_all).text.toString() == SELECT_ALL) {
                adapter.selectList.addAll(adapter.data())
                findViewById<TextView>(R.id.tv_select_all).text = CLEAR_ALL
            } else {
                findViewById<TextView>(R.id.tv_select_all).text = SELECT_ALL
            }
            if (enableUpdateNameByAuto) {
                changeName(true)
            }
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_add_again).setOnClickListener {
            save(true)
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            save(false)
        }
    }

    fun save(again: Boolean = false) {

        TLog.e(TAG, "保存的大类 :${adapter.selectList.joinToString(",") { it.name }}")
        // selectListLabel collects the included ids and selectListFl the filtered ones. Both are
        // sets, so a category reached twice is stored once.
        val selectListLabel = mutableSetOf<Category>()
        val selectListFl = mutableSetOf<Category>()
        selectListLabel.addAll(adapter.selectList)
        // For a selected parent, the parent and its childShowList, minus the entries in its child
        // list, go to the filtered set. For example, parent P with shown children a, b and c and
        // child list [a] adds P, b and c. For an unselected parent, each child entry with no
        // parent id is filtered and the rest are included.
        for ((key, child) in adapter.childListMap) {
            if (adapter.selectList.contains(key)) {
                val showList = mutableListOf<Category>()
                showList.add(key)
                showList.addAll(key.childShowList)
                selectListFl.addAll(showList.subtract(child))
                TLog.e(TAG, "child__show__size:${key.childShowList.size}")
                key.childShowList.forEach {
                    TLog.e(TAG, "child__show:${it.name}")
                }
            } else {
                child.forEach {
                    if (it.localParentId.isNullOrEmpty()) {
                        selectListFl.add(it)
                    } else {
                        selectListLabel.add(it)
                    }
                }
            }
        }




        adapter.childListMap.forEach { (key, list) ->
            TLog.e(TAG, "大类：${key.name}")
            TLog.e(TAG, "小类：${list.joinToString(",") { it.name }}")
        }
        TLog.e(TAG, "-------------------")
        TLog.e(TAG, "-----> 包含")
        selectListLabel.forEach {
            TLog.e(TAG, it.name)
        }
        TLog.e(TAG, "-----> 过滤掉")
        selectListFl.forEach {
            TLog.e(TAG, it.name)
        }


        // Validation stops in order: no category, a blank trimmed name, then a negative amount.
        // Text that is blank or not a number counts as 0.0.
        if (selectListLabel.isEmpty() && selectListFl.isEmpty()) {
            toast { "请至少选择一个分类" }
            return
        }
        group.n = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (group.n.isEmpty()) {
            toast("请输入分类预算名称")
            return
        }
        val amount = (findViewById<EditText>(R.id.et_amount).text.toString().toDoubleOrNull() ?: 0.0)
        if (amount < 0) {
            toast { "金额不能小于0" }
            return
        }

        val selectList = adapter.selectList
        // The group's previous ids, with commas removed, become a pattern that is deleted from the
        // shared id text before the current selection is appended. An empty l gives an empty
        // pattern, which removes nothing.
        val remainingIds = group.l.replace(",", "").toRegex().replace(BudgetEditActivity2.SELECT_CATEGORY_IDS, "")
        BudgetEditActivity2.SELECT_CATEGORY_IDS.clear()
        BudgetEditActivity2.SELECT_CATEGORY_IDS.append(remainingIds)
        selectList.forEach {
            BudgetEditActivity2.SELECT_CATEGORY_IDS.append(it.localId)
        }
        group.l = selectList.joinToString(",") { it.localId }

        // This clears the adapter's own list. selectListLabel is a separate set copied earlier, so
        // the ids written below are kept.
        selectList.clear()
        if (isNew) {
            // Only a new group records the period index at which it starts; an edited group keeps
            // its value.
            group.si = index
        }
        BudgetDataHelper.saveGroupAmount(isNew, amount, group.ar, index)
        group.l = selectListLabel.joinToString(",") { it.localId }
        group.fl = selectListFl.joinToString(",") { it.localId }
        val json = Gson().toJson(group)
        // Edits also pass the position received from the launcher, so the event can tell which
        // existing group it refers to.
        if (isNew) {
            EventBus.getDefault().post(AddBudgetGroupEvent(group))
        } else {
            EventBus.getDefault().post(AddBudgetGroupEvent(group, position))
        }
        TLog.e(TAG, "save-json:$json")

        // Adding another group starts from a blank group in new mode with auto naming back on.
        // reset then hides the categories just claimed in the shared id text.
        if (again) {
            group = BudgetBean.Group()
            isNew = true
            enableUpdateNameByAuto = true
            updateNameBySetText = false
            reset()
        } else {
            finish()
        }
    }

    override fun loadData() {
        // Categories are filtered for the current book, using an empty id when there is no book,
        // and ordered by sort before reset uses them.
        categoryList = dataManager.categories.filterShow(book?.localId ?: "", 1).sortedBy { it.sort }.toMutableList()
        calcKeyboard = CalcKeyboard(this)
        (calcKeyboard.context as? Activity?)?.let {
            calcKeyboard.isInit = true
            KeyboardUtils.hideSoftInput(it)

            calcKeyboard.window = it.window
            calcKeyboard.decorView = it.window.decorView
            calcKeyboard.decorRootView = calcKeyboard.decorView.rootView as ViewGroup

            calcKeyboard.keyboardView = LayoutInflater.from(calcKeyboard.context).inflate(R.layout.layout_keyboard_calc, null, false)
            calcKeyboard.keyboardHeight = getScreenWidth() * 0.8185278f
            calcKeyboard.editText = findViewById(R.id.et_amount)

            calcKeyboard.moveView = findViewById(R.id.ll_container)
        }
        calcKeyboard.initListener()

        findViewById<DraggableGridViewPager>(R.id.grid_view_pager).apply {
            setAdapter(this@BudgetGroupEditActivity.adapter)
        }
        // reset must run after categoryList is assigned above; otherwise the grid would be empty
        // and a new group would close at once.
        reset()

    }
}
