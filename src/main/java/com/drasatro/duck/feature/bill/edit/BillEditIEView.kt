/*
 * Shows a paged grid of the current book's categories for a bill and a header panel with the
 * selected category, its optional child and its budget status. processRawData rebuilds the adapter
 * list. selectItem stores the choice in adapter.selectItem and redraws the header through
 * setupPanel and refreshBudget. reloadSelectedCategory and scrollToSelectedPage restore that
 * choice and its page after a reload. A second-level choice is kept by setting the parent
 * Category's child field in place, so the shared Category objects carry selection state between
 * reloads.
 */
package com.drasatro.duck.feature.bill.edit

import android.util.Log
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.category.CategoryActivity2
import com.drasatro.duck.feature.category.CategoryChildEditActivity
import com.drasatro.duck.feature.dialog.dialogs.Category2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.SoundPoolUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.onePageCount
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.filterShow
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.getCycleStr
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.IndicatorView
import kotlinx.android.synthetic.main.fragment_bill_edit_ie.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * attr is passed to filterShow and to the category screens it opens; when isCycleBill is true the
 * list gets no trailing null entry, so there is no create-category cell.
 */
class BillEditIEView @JvmOverloads constructor(
    val attr: Int,
    val context_: BaseActivity2,
    val isCycleBill: Boolean = false) :
    ConstraintLayout(context_) {

    val adapter by lazy { BillEditGVPAdapter(context_)}

    /**
     * Set by the child-category dialog callback and called at the end of every processRawData, so
     * an open dialog is told when the list has been rebuilt.
     */
    var dialogListener: (() -> Unit)? = null

    /**
     * Dot indicator bound to view_pager; its count is set again each time the adapter contents
     * change.
     */
    private val indicatorView by lazy {
        IndicatorView(context_)
            .setIndicatorStyle(2)
            .setIndicatorRadius(2.75f)
            .setIndicatorRadius(2.75f)
            .setIndicatorSpacing(6.67f)
            .setIndicatorColor(SkinManager.point())
            .setIndicatorSelectorColor(SkinManager.colorThemeLight())
    }
    val dataManager = StaticDataManager.getInstance()

    /**
     * An empty string means no capital is chosen; changeBook clears it when the new book has no
     * capital with this localId.
     */
    var capitalId: String = ""
    var tagList: MutableList<BillTag> = mutableListOf()
    var book: Book? = null
    var fromWidget = false

    init {
        LayoutInflater.from(context_).inflate(R.layout.fragment_bill_edit_ie, this, true)
        category_view.drawBackground = false
        indicatorView.bind(view_pager)
        indicator.addView(indicatorView, indicatorView.params)
        view_pager.setAdapter(adapter)
        // Uses the book named by the intent's "book_id" extra, or falls back to dataManager.book
        // when the extra is missing or the id is not in bookMap.
        book = context_.intent.getStringExtra("book_id")?.let { dataManager.bookMap[it] }?:dataManager.book
        tv_amount.setTextColor(SkinManager.textOnBg())
        iv_budget_warning.drawable.setTint(SkinManager.textOnBg())
        tv_budget_amount.setTextColor(SkinManager.textOnBg())
        // This runs only after inflation and the view_pager binding because it fills the adapter.
        // init=true also clears child selections left on categories by earlier use.
        processRawData(true)
        initListener()
    }

    fun changeBook(book: Book) {
        this.book = book
        val list = book.getCapitalList(false)
        // Only book and capitalId change here; the category grid is rebuilt only when
        // processRawData runs.
        if(list.firstOrNull{ it.localId == capitalId } == null) {
            capitalId = ""
        }
    }

    /**
     * Can be null when the first adapter entry is the trailing create entry, for example when the
     * book has no visible categories.
     */
    val firstItem: Category?
        get()  {
            if(adapter.count > 0) {
                return adapter.getItem(0)
            }
            return null
        }

    /**
     * By default this uses the current selection's id, which is the child id when a child is
     * chosen. A live child is wrapped in its parent, so the parent is selected with child set. An
     * empty id selects firstItem.
     */
    fun reloadSelectedCategory(id: String = getSelectedCategoryId() ?: "") {
        TLog.e("logcat", "reloadSelectedCategory:$id")
        if(id.isEmpty()) {
            selectItem(firstItem)
        } else {
            var parent = dataManager.categoryMap[id]
            // A missing or deleted category falls back to its parent with no child. For example,
            // if child c1 is deleted and its parent p1 is alive, p1 is selected; if p1 is deleted
            // too, firstItem is selected.
            if (parent == null || parent.isDelete == 1) {
                TLog.e("logcat", "该分类可能被删了")
                if(parent?.localParentId == null){
                    parent = null
                }else{
                    parent = dataManager.categoryMap[parent.localParentId]
                    if(parent != null && parent.isDelete == 1) {
                        parent = null
                    }
                    parent?.child = null
                }
            } else {
                TLog.e("logcat", "该分类还存在:${parent.name}")
                val temp = parent
                // A top-level category is selected as it is, and so is a child whose parent is not
                // in categoryMap.
                if(!temp.localParentId.isNullOrEmpty()) {
                    // keep the child itself when its parent is not found
                    dataManager.categoryMap[temp.localParentId]?.let {
                        it.child = temp
                        parent = it
                    }
                }
            }
            if(parent == null) {
                parent = firstItem
            }
            selectItem(parent)
        }
        scrollToSelectedPage()
    }

    private fun initListener() {
        view_pager.setOnItemClickListener { _, _, position: Int, _ ->
            if (book == null) return@setOnItemClickListener
            // The trailing null entry opens category creation instead of selecting anything.
            var parent = adapter.getItem(position)
            TLog.e("logcat", "parent1 地址：$parent")
            if(parent == null) {
                UMUtils.onEvent("create_customize")
                CategoryActivity2.start(context_,book!!,attr)
                return@setOnItemClickListener
            }
            // Drops a child that was deleted, or any child when second-level categories are off,
            // before the header is redrawn.
            if(parent.child?.isDelete == 1 || !isOpenSecondary()) {
                parent.child = null
            }
            selectItem(parent)
            SoundPoolUtils.getInstance(context_).playVideoByType(3)
            TLog.e("logcat", "2-> parent:${parent.name} -- child:${parent.child?.name}")
            if(!isOpenSecondary()) {
                return@setOnItemClickListener
            }
            // The child dialog opens only for parents that have visible children.
            if(parent.childShowList?.size?:0 <= 0 || parent.childShowList == null) {
                return@setOnItemClickListener
            }
            // Callback type 5 opens child editing. Type 7 sets child2 as the chosen child, and any
            // other type clears the child. The item is read again from position so the Category
            // now in the adapter is the one changed.
            Category2Dialog.showChildCategoryDialog(context_, 1,parent!!) { type: Int, child2: Category, dialogListener2: () -> Unit ->
                dialogListener = dialogListener2
                if(type == 5) {
                    CategoryChildEditActivity.start(context_,parent!!,null,attr,book!!.localId)
                    return@showChildCategoryDialog
                }
                parent = adapter.getItem(position)
                parent!!.child = if(type == 7) child2 else null
                TLog.e("logcat", "parent2 地址：$parent")
                TLog.e("logcat", "1-> parent:${parent!!.name} -- child:${parent!!.child?.name}")
                selectItem(parent)
            }
        }
    }

    /**
     * Runs in a coroutine on context_. All three budget views are hidden when there is no item, no
     * budget for the book, an empty budgetBean.g, or budgets are off.
     */
    private fun refreshBudget(item: Category?) {
        if (book == null) return
        context_.launch {
            var budget = false
            val allBook = book!!.localId
            val budgetDManager = BudgetDataManager.getInstance()
            val budgetBean = budgetDManager.budgetMap[allBook]
            if(item == null || budgetBean == null){
                tv_name.textSize = 17f
                iv_budget_warning.gone(true)
                tv_budget_amount.gone(true)
                return@launch
            }
            if(budgetBean.g.isNullOrEmpty() || !isOpenBudget()) {
                tv_name.textSize = 17f
                iv_budget_warning.gone(true)
                tv_budget_amount.gone(true)
                return@launch
            }
            // Cycle type 0 gets the fixed "总" prefix; other types use the budget's cycle string.
            val type = if(budgetBean.cycleType() == 0) "总" else budgetBean.getCycleStr()
            val index = budgetDManager.curIndexMap[allBook]?:0
            try {
                // The !! throws when the book has no group map. The exception is caught and
                // logged, budget stays false, and the views are hidden below.
                budgetDManager.groupAmountIndexMap[allBook]!![index]?.forEach{
                    if(it.categories.contains(item)) {
                        budget = true
                        tv_budget_amount.gone(false)
                        // With a budget of 500 and an expense of 620, remaining is -120, so the
                        // warning shows with the amount 120. If several groups contain the item,
                        // the last one's text stays.
                        val remaining = it.budgetAmount.sub(it.expenseAmount)
                        if(remaining < 0) {
                            iv_budget_warning.gone(false)
                            tv_budget_amount.text = type + "预算超支 " + string(abs(remaining))
                        } else {
                            iv_budget_warning.gone(true)
                            tv_budget_amount.text = type + "预算剩余 " + string(remaining)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("异常",e.message.toString())
            }
            if(!budget) {
                tv_name.textSize = 17f
                iv_budget_warning.gone(true)
                tv_budget_amount.gone(true)
            }
        }
    }


    /**
     * Clears the chosen tags and recomputes the budget line for the current selection.
     */
    fun reset( ) {
        tagList.clear()
        refreshBudget(adapter.selectItem)
    }

    fun setAmount(amount: String) {
        tv_amount.text = amount
    }


    /**
     * The child's id takes precedence over the parent's, so callers get the most specific
     * category.
     */
    fun getSelectedCategoryId(): String? {
        adapter.selectItem?.child?.localId?.let {
            return it
        }
        adapter.selectItem?.let {
            return it.localId
        }
        return null
    }

    /**
     * Read by the delayed append job, so the second half is dropped if a later reload fits within
     * ten items.
     */
    var ifMoreThan10 = true
    var job: Job? = null
    fun processRawData(init:Boolean = false) {
        TLog.e("logcat", "BillEditIEView-processRawData-book-name:"+book?.name)

        // Cancels a pending append from an earlier call so two reloads cannot both add items.
        job?.cancel()

        val list = dataManager.categories.filterShow(book?.localId ?: "", attr).sortedBy { it.sort }.toMutableList()
        if(init) {
            // On init, every category except the selected one loses its child.
            list.forEach{
                if(adapter.selectItem != it) {
                    it.child = null
                }
            }
        }
        val itemList = ArrayList<Category?>(list)
        if(!isCycleBill) {
            itemList.add(null)
        }
        adapter.selectItem.let {
            // Drops a selection whose category is no longer in categoryMap, so firstItem is chosen
            // below.
            if (it != null && dataManager.categoryMap[it.localId] == null) {
                adapter.selectItem = null
            }
        }
        TLog.e("logcat", "BillEditIEView processRawData-init:${init} - size:${itemList.size}")
        // Only the first ten entries are shown at once, and the rest are appended after 50 ms. For
        // example, 23 entries show 10 now and 13 later. The indicator count and page scroll wait
        // for the append.
        if(itemList.size > 10) {
            adapter.setNewInstance(itemList.subList(0,10))
            if (adapter.selectItem == null) {
                selectItem(firstItem)
            }
            ifMoreThan10 = true
            job = context_.launch {
                delay(50)

                if(ifMoreThan10) {
                    adapter.addAll(itemList.subList(10, itemList.size))
                    indicatorView.initIndicatorCount(view_pager.pageCount) // 初始化圆点指示器
                    scrollToSelectedPage()
                }
            }
        } else {
            ifMoreThan10 = false

            adapter.setNewInstance(itemList)
            if (adapter.selectItem == null) {
                selectItem(firstItem)
            }
            indicatorView.initIndicatorCount(view_pager.pageCount) // 初始化圆点指示器
        }

        // These run before the delayed append, so the job scrolls again once the later entries
        // exist.
        checkPageTurn()
        reloadSelectedCategory()
        dialogListener?.invoke()
    }

    fun selectItem(item: Category?) {
        TLog.e("logcat", "selectItem:${item?.name}")
        adapter.selectItem = item
        setupPanel()
        refreshBudget(item)
        TLog.e("logcat", "3-> parent:${item?.name} -- child:${item?.child?.name}")
    }

    /**
     * Draws the header from adapter.selectItem and tints the panel background with the category
     * colour. It does nothing when there is no selection.
     */
    fun setupPanel() {
        adapter.selectItem?.let {
            category_view.setCategory(it, true)
            val background = panel.background
            background.tint(it.colorHex.hex2Color())
            tv_name.text = it.name
            tv_name.setTextColor(SkinManager.textOnBg())
            // The child label shows only when a child is chosen and second-level categories are
            // on.
            tv_child_name.gone(!(it.child != null && isOpenSecondary()))
            it.child?.let { child ->
                tv_child_name.text = child.name
                tv_child_name.setTextColor(it.colorHex.hex2Color())
            }
        }
    }


    /**
     * Moves back to the last page after items shrink. For 23 entries at 8 per page, ceil(2.875) -
     * 1 = 2, so a current page of 4 becomes 2.
     */
    private fun checkPageTurn() {
        runDelayed(50) {
            val list = adapter.count
            val onePageCount = view_pager.onePageCount
            val pageListCount = (Math.ceil(list.toDouble() / onePageCount.toDouble()) - 1).toInt()
            if (view_pager.currentItem > pageListCount) {
                view_pager.setCurrentItem(pageListCount, true)
            }
        }
    }

    fun scrollToSelectedPage() {
        runDelayed(50) {
            // getPosition gives a negative value when the selection is not in the adapter, and
            // then no scroll happens.
            val position = adapter.getPosition(adapter.selectItem) * 1f
            if (position < 0) return@runDelayed
            val onePageCount = view_pager.onePageCount
            // At 8 per page, position 17 gives floor(2.125) = page 2.
            val page = Math.floor(position.toDouble() / onePageCount).toInt()
            TLog.e("logcat", "scrollToSelectedPage:$page")
            view_pager.setCurrentItem(page, true)
        }
    }

    /**
     * Attaches the adapter to view_pager again.
     */
    fun setup() {
        view_pager.setAdapter(adapter)
    }
}
