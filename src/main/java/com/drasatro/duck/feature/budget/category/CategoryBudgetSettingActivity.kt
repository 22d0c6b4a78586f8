/*
 * Creates or edits one category budget group of a Budget2: the user picks parent categories from a
 * paged grid, names the group and enters an amount through a calculator keyboard. onCreateBefore
 * reads the extras, loadData works out the period index and calls reset to fill the grid, and save
 * writes the group, updates SELECT_CATEGORY_IDS and posts AddCategoryBudgetEvent. reset depends on
 * group and isNew from onCreateBefore and on the views bound in initView. adapter.selectList,
 * SELECT_CATEGORY_IDS and the two naming flags are shared across reset, the listeners and save.
 */
package com.drasatro.duck.feature.budget.category

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.AddCategoryBudgetEvent
import com.drasatro.duck.feature.budget.category.CategoryBudgetEditActivity.Companion.SELECT_CATEGORY_IDS
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.Budget2DataHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.google.gson.Gson
import kotlin.math.ceil
import org.greenrobot.eventbus.EventBus

/**
 *
 * 包含新建 + 查看修改
 *
 * 查看修改时可以修改的数据
 * group.n、 group.ar
 * group.l SELECT_CATEGORY_IDS
 */
class CategoryBudgetSettingActivity : BaseActivity2() {

    companion object {
        const val TAG = "CategoryBudgetSettingActivity"
        /**
         * These labels also hold the select-all state: the click listener compares tvSelectAll's
         * text with SELECT_ALL to decide whether to select or clear everything.
         */
        const val SELECT_ALL = "全选"
        const val CLEAR_ALL = "取消全选"

        @JvmStatic
        fun start(
            context: Context,
            budget: Budget2? = null,
            group: Budget2.Group? = null,
            position: Int? = null,
            index: Int? = null
        ) =
            context.startActivity(
                Intent(
                    context,
                    CategoryBudgetSettingActivity::class.java
                ).apply {
                    putExtra("group", group)
                    putExtra("budget", budget)
                    putExtra("position", position)
                    putExtra("index", index)
                })
    }

    lateinit var gridViewPager: DraggableGridViewPager
    lateinit var tvSelectAll: TextView
    lateinit var tvNameLength: TextView
    val categoryList: List<Category> by lazy {
        // Parent categories of the current book. These are only the candidates; reset hides those
        // already used by other groups.
        CategoryDBHelper2.queryParentCategories(book.localId, 1)
    }
    lateinit var etAmount: EditText
    lateinit var etName: EditText
    lateinit var rlIndicator: RelativeLayout
    lateinit var scrollView: ScrollView
    var budget: Budget2? = null
    var group = Budget2.Group()
    var isNew = false
    var index = 0
    var position = 0

    lateinit var tvAddAgain: TextView

    //自动命名，手动编辑名称后不再自动命名
    var enableUpdateNameByAuto = true

    val adapter: CategorySelectGVPAdapter by lazy {
        CategorySelectGVPAdapter(this)
    }

    val book: Book by lazy {
        // The book must already be held by StaticDataManager; if it is null, the first access
        // throws NullPointerException.
        StaticDataManager.getInstance().book!!
    }

    private val indicatorView: IndicatorView by lazy {
        IndicatorView(this).setIndicatorStyle(2)
            .setIndicatorRadius(2.75F)
            .setIndicatorRadius(2.75F)
            .setIndicatorSpacing(6.67F)
            .setIndicatorColor(SkinManager.point())
            .setIndicatorSelectorColor(SkinManager.colorThemeLight())
    }
    lateinit var calcKeyboard: CalcKeyboard


    override fun onCreateBefore() {
        // The group is edited in place and posted back by save, so the caller receives this same
        // instance with its new values.
        val lastGroupData = intent.getParcelableExtra<Budget2.Group?>("group")
        budget = intent.getParcelableExtra("budget")
        position = intent.getIntExtra("position", 0)
        if (lastGroupData != null) {
            group = lastGroupData
            TLog.e(TAG, "update-group:" + Gson().toJson(group))
        }
        isNew = lastGroupData == null
    }

    override fun getLayoutId(): Int = R.layout.activity_category_budget_setting

    override fun initView() {
        gridViewPager = findViewById(R.id.grid_view_pager)
        tvSelectAll = findViewById(R.id.tv_select_all)
        tvNameLength = findViewById(R.id.tv_name_length)
        etAmount = findViewById(R.id.et_amount)
        etName = findViewById(R.id.et_name)
        rlIndicator = findViewById(R.id.rl_indicator)
        scrollView = findViewById(R.id.scroll_view)
        tvAddAgain = findViewById(R.id.tv_add_again)

        indicatorView.bind(gridViewPager)
        rlIndicator.addView(indicatorView, indicatorView.params)
        //---监听键盘事件
        SoftInputHelper.attach(this)
            .moveBy(scrollView)
            .moveWith(etName, etName)
    }

    override fun loadData() {
        //----初始化键盘
        calcKeyboard = CalcKeyboard(this).apply {
            // The keyboard is set up only when the context is an Activity, which is always true
            // here since `this` is passed.
            val activity = context as? Activity
            activity?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(activity)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                keyboardView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_keyboard_calc, null, false)
                // The keyboard height scales with screen width rather than being a fixed size.
                keyboardHeight = screenWidth * 0.8185278f
                editText = etAmount
                moveView = this@CategoryBudgetSettingActivity.findViewById<LinearLayout>(R.id.ll_container)
            }
        }
        calcKeyboard.initListener()
        gridViewPager.setAdapter(adapter)
        // index picks which period slot of the group's amounts is read in reset and written in
        // save.
        index = Budget2DataHelper.getIndex(budget, book.startDay)
        TLog.e(TAG, "index:" + index)
        reset()
    }

    fun reset() {
        // Hides categories whose id is already in SELECT_CATEGORY_IDS, which records ids claimed
        // by budget groups, unless the id is also in this group's comma-joined group.l, so an
        // edited group still shows its own categories. The Boolean from contains is left unchanged
        // by apply; the lambda's result comes only from the two explicit returns.
        val newCategoryList = categoryList.filter {
            SELECT_CATEGORY_IDS.contains(it.localId).apply {
                if (this@apply) {
                    if (group.l.contains(it.localId) ||
                        group.l == it.localId
                    ) {
                    } else {
                        return@filter false
                    }
                }
            }
            return@filter true
        }
        TLog.e(TAG, "$SELECT_CATEGORY_IDS--${newCategoryList.size}")
        //新建 默认选中第一个父分类 默认金额 默认名字
        //更新
        val defCategoryList = categoryList.filter {
            group.l.contains(it.localId) || group.l == (it.localId)
        }

        // Each page holds 15 cells, so 16 categories give ceil(16 / 15.0) = 2 indicator pages.
        indicatorView.initIndicatorCount(ceil(newCategoryList.size / 15.0f).toInt())
        adapter.clear()
        adapter.addAll(newCategoryList)
        val listSize = newCategoryList.size
        // The grid has 5 columns, so up to 5 items need one row and up to 10 need two; for example
        // 7 categories give 2 rows and the ratio "h,5:2". Larger lists stay at 3 rows and spill
        // onto further pages.
        gridViewPager.setRowCount(
            when (listSize) {
                in 0..5 -> 1
                in 6..10 -> 2
                else -> 3
            }
        )
        val layoutParams = gridViewPager.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = "h,${5}:${gridViewPager.rowCount}"
        etAmount.setText("")

        // In create mode the first free category is preselected and auto-named. If every category
        // is already taken the screen closes, since a group needs at least one.
        if (isNew) {
            if (newCategoryList.isNotEmpty()) {
                adapter.selectList.add(newCategoryList[0])
                changeName(true)
                adapter.notifyDataSetChanged()
            } else {
                finish()
            }
        } else {
            // Auto naming is turned off so the stored name is kept when the selection changes.
            enableUpdateNameByAuto = false
            adapter.selectList.addAll(defCategoryList)
            etName.setText(group.n)
            tvNameLength.text =
                "${etName.text.length}/15"
            adapter.notifyDataSetChanged()
            // Only the amount for the current period index is shown, taken from the group's
            // per-period amounts in group.ar.
            val amount = Budget2DataHelper.getIndexAmount(group.ar, index)
            etAmount.setText(string(amount))
        }
        tvSelectAll.text =
            if (adapter.selectList.size == newCategoryList.size) CLEAR_ALL else SELECT_ALL
    }

    /**
     * 自动更改预算名字
     */
    var updateNameBySetText = false
    /**
     * Sets the flag first so that afterTextChanged sees a programmatic change and does not disable
     * auto naming. Up to three names are joined: A, B, C, D becomes "A、B、C等", and A, B becomes
     * "A、B".
     */
    private fun changeName(updateNameBySetText: Boolean = false) {
        this.updateNameBySetText = updateNameBySetText
        val selectList = adapter.selectList
        val subList = selectList.subList(0, if (selectList.size > 3) 3 else selectList.size)
        val join = subList.joinToString("、") { it.name }
        etName.setText(if (selectList.size > 3) "${join}等" else join)
    }

    override fun initListener() {
        gridViewPager.setOnItemClickListener { _, _, position, _ ->
            adapter.clickItem(adapter.getItem(position))
            //如果没有手动编辑填写过, 则更改
            if (enableUpdateNameByAuto) {
                changeName(true)
            }
            //更改全选/取消
            tvSelectAll.text = if (adapter.selectList.size == adapter.count) {
                CLEAR_ALL
            } else {
                SELECT_ALL
            }
        }
        tvSelectAll.setOnClickListener {
            adapter.selectList.clear()
            // Set even when auto naming is off; afterTextChanged clears it on the next name
            // change.
            updateNameBySetText = true
            if (tvSelectAll.text.toString() == SELECT_ALL) {
                //全选
                adapter.selectList.addAll(adapter.data())
                tvSelectAll.text = CLEAR_ALL
            } else {
                //取消全选
                tvSelectAll.text = SELECT_ALL
            }
            if (enableUpdateNameByAuto) {
                changeName(true)
            }
            adapter.notifyDataSetChanged()
        }
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit not flagged as programmatic counts as manual and stops auto naming for
                // the rest of this group.
                if (!updateNameBySetText) {
                    enableUpdateNameByAuto = false
                }
                tvNameLength.text =
                    "${s.toString().length}/15"
                updateNameBySetText = false
            }
        })

        findViewById<TextView>(R.id.tv_add_again).setOnClickListener {
            // While the keyboard's OK key reads "==", the tap is forwarded to that key to finish
            // the input, and a second tap is needed to save.
            if (calcKeyboard.tvOk.text == "==") {
                calcKeyboard.tvOk.performClick()
            } else {
                save(true)
            }
        }
        findViewById<View>(R.id.tv_save).setOnClickListener {
            if (calcKeyboard.tvOk.text == "==") {
                calcKeyboard.tvOk.performClick()
            } else {
                save(false)
            }
        }
        // Returning true blocks a negative result from the keyboard; false lets it through to
        // okListener.
        calcKeyboard.interruptListener = setInterruptListener@{
            if (it < 0) {
                toast { "金额不能小于0" }
                return@setInterruptListener true
            }
            return@setInterruptListener false
        }
        calcKeyboard.okListener = {
            etAmount.setText(it.toString())
        }
    }

    /**
     * With again set, the screen resets to create a further group instead of closing.
     */
    fun save(again: Boolean = false) {
        if (adapter.selectList.isEmpty()) {
            "至少选择一个分类哦".toast()
            return
        }
        group.n = etName.text.toString().trim()
        if (group.n.isEmpty()) {
            "请输入分类预算名称".toast()
            return
        }
        // An empty or unparsable amount is saved as 0.0 rather than rejected.
        val amount = etAmount.text.toString().toDoubleOrNull() ?: 0.0
        if (amount < 0) {
            toast { "金额不能小于0" }
            return
        }
        //处理选中的分类, 先移除旧的: 根据label新分配, 先移除再添加:label也会包含其他分类
        val selectList = (adapter.selectList)
        // Earlier saves appended this group's ids back to back, so group.l without commas matches
        // that run. Removing it and then appending the current selection keeps SELECT_CATEGORY_IDS
        // in line with the new choice; for example "12,34" removes the run "1234".
        val labels = SELECT_CATEGORY_IDS.replace(Regex((group.l.replace(",", ""))), "")
        SELECT_CATEGORY_IDS.clear()
        SELECT_CATEGORY_IDS.append(labels)
        for (item in selectList) {
            SELECT_CATEGORY_IDS.append(item.localId)
        }
        group.l = selectList.joinToString(",") { it.localId }
        // Clearing the selection here lets the next reset start from an empty selection when again
        // is set.
        selectList.clear()
        //amount
        if (isNew) {
            // The start index is recorded only for new groups, so an edit keeps its original one.
            group.si = index
        }
        Budget2DataHelper.saveGroupAmount(isNew, amount, group, index)

        TLog.e(TAG, "group-json:" + Gson().toJson(group))
        if (isNew)
            // Edits also carry the list position so the receiver can replace the existing entry
            // instead of adding one.
            EventBus.getDefault().post(AddCategoryBudgetEvent(group))
        else
            EventBus.getDefault().post(AddCategoryBudgetEvent(group, position))
        if (again) {
            group = Budget2.Group()
            isNew = true
            enableUpdateNameByAuto = true
            // reset now filters out the ids just appended, so the categories of the saved group no
            // longer show in the grid.
            reset()
        } else {
            finish()
        }

    }
}
