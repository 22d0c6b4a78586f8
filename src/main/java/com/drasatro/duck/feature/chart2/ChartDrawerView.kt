/*
 * Builds the chart filter drawer. It is a nested list of sections: books to merge, expense, income
 * and other categories, tags and, when isOpenCapital(), accounts. Its leaf chips toggle entries in
 * a shared selection. generateBranch turns StaticDataManager data and the selected book ids into a
 * Branch tree and gives it to BranchRVAdapter, which nests further BranchRVAdapter or
 * LeafRVAdapter lists, and it flattens all leaves into the companion branchs. Chip clicks edit the
 * companion selectedLeaf and childSelectMap directly, and a side panel with ChildRVAdapter edits
 * the child picks of one parent category. Changing books rebuilds the tree, reset calls loadData,
 * and confirm copies both selections into StaticDataManager and posts a statistics refresh event.
 */
package com.drasatro.duck.feature.chart2

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.widget.MyDrawLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The hosting Context must be a BaseActivity2, because a field initializer casts it. For the
 * confirm button to work, the parent view must be a MyDrawLayout.
 */
class ChartDrawerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Skinable {

    /**
     * Selection state lives in the companion, so every adapter and every drawer instance reads and
     * writes the same collections.
     */
    companion object {
        const val NO_LIMIT = "noLimit"
        /**
         * localId of the account wrapped by the noCapital leaf.
         */
        const val NO_CAPITAL = "no_capital"

        /**
         * Branch.type values. Branch equality and hashing are keyed on them, and each type's
         * no-limit leaf excludes the specific leaves of that type.
         */
        const val TYPE_BOOK = 1
        const val TYPE_EXPENSE = 2
        const val TYPE_INCOME = 3
        const val TYPE_OTHER = 4
        const val TYPE_TAG = 5
        const val TYPE_CAPITAL = 6
        /**
         * Not created in this file. LeafRVAdapter handles these two types separately when their
         * no-limit chip is unselected.
         */
        const val TYPE_EXPENSE_CHILD = 7
        const val TYPE_INCOME_CHILD = 8

         /**
          * Currently selected leaves. Branch.equals treats any two no-limit branches of one type
          * as equal, so the set holds at most one no-limit entry per type.
          */
         val selectedLeaf: MutableSet<Branch<*>> = mutableSetOf()

         /**
          * Flat list set by generateBranch: each top-level section followed by every leaf beneath
          * it at any depth. It is used to reselect all leaves of a type when that type's no-limit
          * chip is turned off.
          */
         var branchs: List<Branch<*>> = ArrayList()

         /**
          * Maps a parent category localId to its picked child categories. A null element is the
          * no-limit pick; ChildRVAdapter clicks never leave it in a list together with non-null
          * picks.
          */
         var childSelectMap: MutableMap<String, MutableList<Category?>> = mutableMapOf()

        const val TAG = "DrawerContentView2"
    }

    /**
     * Number of tags found across the selected books in the last makeTagBranch call;
     * generateBranch drops the tag section when it is 0.
     */
    var tagCount = 0

    var context_: BaseActivity2 = context as BaseActivity2
    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    /**
     * Top-level adapter; its rows use the level-1 layout.
     */
    var adapter = BranchRVAdapter(R.layout.item_drawer_level_1)
    /**
     * Feeds the child-category side panel.
     */
    var adapterChild = ChildRVAdapter()

    /**
     * Fixed TYPE_OTHER leaves. They share a type, so the data values 1 to 4 are what tell them
     * apart under Branch.equals.
     */
    var otherFee = Branch<Int>(true, TYPE_OTHER, data = 1, name = "手续费")
    var otherDivi = Branch<Int>(true, TYPE_OTHER, data = 2, name = "利息")
    var otherRefund = Branch<Int>(true, TYPE_OTHER, data = 3, name = "退款")
    var otherDiscount = Branch<Int>(true, TYPE_OTHER, data = 4, name = "优惠")

    /**
     * Leaf offered second in the account section, after the no-limit account.
     */
    var noCapital = Branch<CapitalAccount>(
        true, TYPE_CAPITAL,
        data = CapitalAccount().apply {
            localId = NO_CAPITAL
        },
        name = "不计入账户"
    )

    /**
     * loadData seeds the default selection before generateBranch fills the adapters attached just
     * above. The listeners need the inflated views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_drawer_chart, this)
        findViewById<View>(R.id.status_bar).layoutParams.height = UI.getStatusHeight(context)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        findViewById<RecyclerView>(R.id.rv_child_category).setAdapter(adapterChild)
        loadData()
        initListener()
    }

    /**
     * generateBranch already starts its own coroutine, so this returns only the outer Job.
     */
    fun processRawData() = context_.launch {
        generateBranch()
    }

    /**
     * Publishes the selection and reports analytics. For accounts, tags, expense, income and
     * other, when that type's no-limit leaf is not selected, it sends how many specific leaves of
     * the type are selected. Books send "不限" when no-limit is selected; otherwise they send the
     * book count minus one, only when more than one book is selected (3 books gives "2", 1 book
     * sends nothing).
     */
    fun confirm() {
        TLog.e("logcat", "--------- ↓ selected")
        TLog.e("logcat", selectedLeaf.map { "[${it.type}-${it.name}]" }.joinToString("<br/>") { it })
        TLog.e("logcat", "--------- ↑ selected")

        // Runs off the main thread. New collections are stored, so later drawer clicks don't
        // change the selection the statistics read.
        context_.launch(Dispatchers.Default) {
            dataManager.selectedLeaf = selectedLeaf.toMutableSet()
            dataManager.childSelectMap = childSelectMap.mapValues { it.value.toMutableList() }
                .toMutableMap() as MutableMap<String, List<Category>>
            // contains and != go through Branch.equals, so any no-limit leaf of TYPE_CAPITAL
            // matches.
            if (!selectedLeaf.contains(dataManager.noLimitCapital)) {
                selectedLeaf.count {
                    it.type == TYPE_CAPITAL && it != dataManager.noLimitCapital
                }.let {
                    UMUtils.onEvent("chart_condition_account", "$it")
                }
            }
            if (!selectedLeaf.contains(dataManager.noLimitTag)) {
                selectedLeaf.count {
                    it.type == TYPE_TAG && it != dataManager.noLimitTag
                }.let {
                    UMUtils.onEvent("chart_condition_tag", "$it")
                }
            }
            if (!selectedLeaf.contains(dataManager.noLimitExpense)) {
                selectedLeaf.count {
                    it.type == TYPE_EXPENSE && it != dataManager.noLimitExpense
                }.let {
                    UMUtils.onEvent("chart_condition_class", "$it")
                }
            }
            if (!selectedLeaf.contains(dataManager.noLimitIncome)) {
                selectedLeaf.count {
                    it.type == TYPE_INCOME && it != dataManager.noLimitIncome
                }.let {
                    UMUtils.onEvent("chart_condition_classin", "$it")
                }
            }
            if (!selectedLeaf.contains(dataManager.noLimitOther)) {
                selectedLeaf.count {
                    it.type == TYPE_OTHER && it != dataManager.noLimitOther
                }.let {
                    UMUtils.onEvent("chart_condition_charge", "$it")
                }
            }
            if (selectedLeaf.contains(dataManager.noLimitBook)) {
                UMUtils.onEvent("chart_merge_book", "不限")
            } else {
                // Counts every non-no-limit book leaf, which includes the must book when there is
                // one.
                selectedLeaf.count {
                    !it.isNoLimit && it.type == TYPE_BOOK
                }.let {
                    if (it > 1) {
                        UMUtils.onEvent("chart_merge_book", "${it - 1}")
                    }
                }
            }
            // Posted only after both copies are stored in dataManager.
            post(Event(Event.TYPE_REFRESH_STATISTICS))
        }
    }

     /**
      * Resets to the defaults: it clears both selections, then selects the must book if any and
      * the no-limit leaf of expense, income, other, tag and account. No no-limit book is added, so
      * the book section starts with only the must book selected, or none. The tree is then rebuilt
      * and the Job of generateBranch is returned.
      */
     fun loadData() = selectedLeaf.let {
        it.clear()
        childSelectMap.clear()
        if (null != dataManager.mustBook) {
            it.add(dataManager.mustBook!!)
        }
        it.add(dataManager.noLimitExpense)
        it.add(dataManager.noLimitIncome)
        it.add(dataManager.noLimitOther)
        it.add(dataManager.noLimitTag)
        it.add(dataManager.noLimitCapital)
        generateBranch()
    }

    fun showChildCategory() {
        val animation = AnimationUtils.loadAnimation(context_, R.anim.translate_right_left)
        gone(findViewById<LinearLayout>(R.id.ll_child_category), false)
        findViewById<LinearLayout>(R.id.ll_child_category).startAnimation(animation)
    }

    /**
     * Animates out only when the panel is visible, so repeated calls do not replay the animation.
     */
    fun dismissChildCategory() {
        if (findViewById<LinearLayout>(R.id.ll_child_category).visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(context_, R.anim.translate_left_right)
            gone(findViewById<LinearLayout>(R.id.ll_child_category), true)
            findViewById<LinearLayout>(R.id.ll_child_category).startAnimation(animation)
        }
    }

    private fun initListener() {
        // The panel list is null first (shown as the no-limit chip), then the parent itself, then
        // its children. parent is set before setNewInstance because ChildRVAdapter.convert looks
        // up childSelectMap by parent.localId. The title is the book name (empty if unknown), then
        // the category name.
        adapter.childCategoryClickListener = { p, children ->
            val currentChild = mutableListOf<Category?>()
            currentChild.add(null)
            currentChild.add(p)
            currentChild.addAll(children)
            findViewById<TextView>(R.id.tv_child_title).text =
                "${dataManager.bookMap[p.accountBookId]?.name ?: ""}：${p.name}"
            adapterChild.parent = p
            adapterChild.setNewInstance(currentChild)
            showChildCategory()
        }

        findViewById<ImageView>(R.id.iv_child_back).setOnClickListener {
            dismissChildCategory()
            // Rebinding the sections makes LeafRVAdapter recompute each category's child-count
            // badge from childSelectMap.
            adapter.notifyDataSetChanged()
        }

        // Only book clicks are handled. When no no-limit book is selected, category and tag leaves
        // whose accountBookId is not in the selected ids are dropped, and then the tree is rebuilt
        // for the new book set.
        adapter.leafClickListener = { branch, isCheck ->
            if (branch.type == TYPE_BOOK) {
                // True when no no-limit book is selected.
                val noLimitBook =
                    selectedLeaf.firstOrNull { it.type == TYPE_BOOK && it.isNoLimit } == null
                if (noLimitBook) {
                    // drop selected categories and tags of books that are no longer selected
                    val ids = getSelectedBookIds().joinToString(",")
                    // Membership is tested with String.contains on the comma-joined ids.
                    selectedLeaf.removeAll {
                        when (val data = (it.data)) {
                            is Category -> !ids.contains(data.accountBookId)
                            is BillTag -> !ids.contains(data.accountBookId)
                            else -> false
                        }
                    }
                }
                // Rebuilds on every book click, including the one that selects no-limit.
                generateBranch()
            }
        }

        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            UMUtils.onEvent("chart_condition_reset")
            loadData()
        }

        // The close call comes first; confirm and its analytics run 400 ms later.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            (parent as MyDrawLayout).closeDrawer(Gravity.RIGHT)
            runDelayed(400L) {
                UMUtils.onEvent("chart_condition_confirm")
                confirm()
            }
        }
    }

     /**
      * Builds the section tree on the main dispatcher, then flattens it into branchs and shows it.
      * The make calls run in argument order, so makeTagBranch has set tagCount before it is
      * tested. Categories, tags and accounts all come from getSelectedBookIds, so selectedLeaf
      * must already hold the book choice.
      */
     fun generateBranch() = context_.launch {
        val branchs = withContext(Dispatchers.Main) {
            val books = mutableListOf<Branch<*>>(
                Branch<Any>(
                    name = "合并账本统计",
                    layoutId = R.layout.item_drawer_level_3,
                    childList = makeBookBranch(),
                    nextIsLeaf = true
                ),
                Branch<Any>(
                    name = "筛选分类",
                    layoutId = R.layout.item_drawer_level_2,
                    childList = listOf(
                        Branch<Any>(
                            name = "支出",
                            layoutId = R.layout.item_drawer_level_3,
                            childList = makeExpenseBranch()
                        ),
                        Branch<Any>(
                            name = "收入",
                            layoutId = R.layout.item_drawer_level_3,
                            childList = makeIncomeBranch()
                        ),
                        Branch<Any>(
                            name = "其他",
                            childList = makeOtherBranch(),
                            nextIsLeaf = true
                        )
                    )
                ),
                Branch<Any>(
                    name = "筛选标签",
                    layoutId = R.layout.item_drawer_level_3,
                    childList = makeTagBranch()
                )
            )

            // Index 2 is the tag section, because the list always has exactly three entries at
            // this point.
            if (tagCount == 0) {
                books.removeAt(2)
            }
            if (isOpenCapital()) {
                books.add(
                    Branch<Any>(
                        name = "筛选账户",
                        layoutId = R.layout.item_drawer_level_3,
                        childList = makeCapitalBranch(),
                        nextIsLeaf = true
                    )
                )
            }
            books
        }

        val branchSet = mutableListOf<Branch<*>>()
        // Depth-first walk that appends every leaf below parent in display order. Group branches
        // are walked but not added.
        fun addChild(branchSet: MutableList<Branch<*>>, parent: Branch<*>) {
            parent.childList?.let { children ->
                children.forEach { child ->
                    if (child.isLeaf) {
                        branchSet.add(child)
                    }
                    addChild(branchSet, child)
                }
            }
        }
        // Top-level sections are added even though they are not leaves. Their type is 0, so no
        // type filter in LeafRVAdapter matches them.
        branchs.forEach {
            branchSet.add(it)
            addChild(branchSet, it)
        }
        TLog.e("logcat", "branchs-list.size:${branchSet.size}")
        ChartDrawerView.branchs = branchSet

        // The child panel is hidden after every rebuild.
        adapter.setNewInstance(branchs)
        gone(findViewById(R.id.ll_child_category), true)
    }

    /**
     * Book leaves: no-limit first, the must book second when there is one, then every other book
     * in dataManager order. The must book is skipped while mapping, so it appears only once.
     */
    fun makeBookBranch(): MutableList<Branch<*>> {
        val temp = mutableListOf<Branch<*>>()
        val books = dataManager.books.map {
            if (dataManager.mustBook?.data != it) {
                Branch(
                    isLeaf = true,
                    data = it,
                    name = it.name,
                    type = TYPE_BOOK,
                )
            } else {
                null
            }
        }.filterNotNull().toMutableList<Branch<*>>()
        val noLimit = dataManager.noLimitBook
        books.add(0, noLimit)
        if (null != dataManager.mustBook) {
            books.add(1, dataManager.mustBook!!)
        }
        temp.addAll(books)
        return books
    }

    /**
     * Ids that the category, tag and account sections are built from. Without a no-limit book
     * selected, these are the localIds of selected book leaves. With it, they are every book id
     * with the must book's id moved to the front: books A, B, C with must book B gives [B, A, C].
     * With no must book, that case yields an empty list.
     */
    fun getSelectedBookIds(): List<String> {
        val noLimitBook = selectedLeaf.firstOrNull {
            it == dataManager.noLimitBook
        } == null
        return (if (noLimitBook) {
            selectedLeaf.filter {
                // Leaves without data are skipped before the Book cast.
                it.type == TYPE_BOOK && it.data != null
            }.map {
                (it.data as Book).localId
            }
        } else {
            val book = dataManager.mustBook?.data
            if (book != null) {
                val temp = dataManager.books.toMutableList()
                temp.remove(book)
                temp.add(0, book)
                temp.map { it.localId }
            } else null
        } ?: mutableListOf()).apply {
            TLog.e("logcat", "ids:$this")
        }
    }

    /**
     * Makes one group per selected book id, named by that id, holding the book's parent expense
     * categories (query type 1) as leaves. Only the first group gets the no-limit expense leaf at
     * its front. Only its categories get their childSelectMap entry set to [null], replacing any
     * earlier picks. Ids [B, A] give group B (no-limit plus B's categories) and then group A.
     */
    fun makeExpenseBranch(): MutableList<Branch<Any>> {
        var first = false
        val temp = mutableListOf<Branch<Any>>()

        val ids = getSelectedBookIds()
        ids.map { s ->
            CategoryDBHelper2.queryParentCategories(
                s, 1
            ).map {
                Branch(
                    isLeaf = true,
                    data = it,
                    name = it.name,
                    type = TYPE_EXPENSE,
                )
            }.toMutableList<Branch<*>>().let {
                if (!first) {
                    it.forEach {
                        (it.data as Category?)?.let {
                            childSelectMap[it.localId] = mutableListOf(null)
                        }
                    }
                    it.add(0, dataManager.noLimitExpense)
                    first = true
                }
                temp.add(
                    Branch<Any>(
                        name = s,
                        nextIsLeaf = true,
                        childList = it
                    )
                )
            }
        }
        return temp
    }

    /**
     * Same as makeExpenseBranch, but with income parents (query type 2) and the no-limit income
     * leaf in the first group.
     */
    fun makeIncomeBranch(): MutableList<Branch<*>> {
        var first = false
        val temp = mutableListOf<Branch<*>>()
        val ids = getSelectedBookIds()
        ids.map { s ->
            CategoryDBHelper2.queryParentCategories(
                s, 2
            ).map {
                Branch(
                    isLeaf = true,
                    data = it,
                    name = it.name,
                    type = TYPE_INCOME,
                )
            }.toMutableList<Branch<*>>().let {
                if (!first) {
                    it.forEach {
                        (it.data as Category?)?.let {
                            childSelectMap[it.localId] = mutableListOf(null)
                        }
                    }
                    it.add(0, dataManager.noLimitIncome)
                    first = true
                }
                temp.add(
                    Branch<Any>(
                        name = s,
                        nextIsLeaf = true,
                        childList = it
                    )
                )
            }
        }
        return temp
    }

    /**
     * No-limit comes first and refund is always offered. Fee, interest and discount appear only
     * when isOpenCapital().
     */
    fun makeOtherBranch(): MutableList<Branch<*>> {
        val temp = mutableListOf<Branch<*>>()
        temp.add(0, dataManager.noLimitOther)
        if (isOpenCapital()) {
            temp.add(otherFee)
            temp.add(otherDivi)
            temp.add(otherDiscount)
        }
        temp.add(otherRefund)
        return temp
    }

    /**
     * Makes tag groups per selected book and counts the tags into tagCount. The no-limit tag goes
     * at the front of the first group, even when that book has no tags, because the test is only
     * whether any group exists yet.
     */
    fun makeTagBranch(): MutableList<Branch<*>> {
        tagCount = 0
        val temp = mutableListOf<Branch<*>>()
        val ids = getSelectedBookIds()
        ids.map { s ->
            BillTagDBHelper.queryByBookId(s).map {
                tagCount++
                Branch(
                    isLeaf = true,
                    data = it,
                    name = it.name,
                    type = TYPE_TAG,
                )
            }.toMutableList<Branch<*>>().let {
                if (temp.size == 0) {
                    it.add(0, dataManager.noLimitTag)
                }
                temp.add(
                    Branch<Any>(
                        isLeaf = false,
                        name = s,
                        nextIsLeaf = true,
                        childList = it
                    )
                )
            }
        }
        return temp
    }

    /**
     * Accounts of all selected books are merged into a set, so one equal to another is kept once.
     * No-limit comes first and noCapital second; books missing from bookMap add nothing.
     */
    fun makeCapitalBranch(): MutableList<Branch<*>> {
        val temp = mutableSetOf<CapitalAccount>()
        getSelectedBookIds().map {
            dataManager.bookMap[it]?.getCapitalList()?.let { ilt ->
                temp.addAll(ilt)
            }
        }

        val capitals = temp.map {
            Branch(isLeaf = true, data = it, name = it.name, type = TYPE_CAPITAL)
        }

        val mutable = capitals.toMutableList<Branch<*>>()
        mutable.add(0, dataManager.noLimitCapital)
        mutable.add(1, noCapital)

        return mutable
    }

    /**
     * Reskins only the reset button, through the activity.
     */
    override fun loadSkin(color: Int) {
        context_.loadSkin(findViewById<TextView>(R.id.tv_reset))
    }

    /**
     * Node of the drawer tree: sections and groups hold childList, and leaves are chips. layoutId
     * is the row layout for this branch's children when they are branches; nextIsLeaf instead
     * shows them as a 3-column chip grid. isFold holds the state toggled by row clicks.
     */
    data class Branch<T>(
        var isLeaf: Boolean = false,
        var type: Int = 0,
        var layoutId: Int = 0,
        var childList: List<Branch<*>>? = null,
        var data: T? = null,
        var name: String,
        var isFold: Boolean = false,
        var nextIsLeaf: Boolean = false,
        var isNoLimit: Boolean = false,
        var isMust: Boolean = false
    ) {
        /**
         * Equal when the types match and either both are no-limit or their data are equal; name
         * and the other flags are ignored. A freshly built leaf therefore counts as selected if an
         * equal one is in selectedLeaf, so rebuilding the tree keeps the selection.
         */
        override fun equals(other: Any?): Boolean {
            if (other is Branch<*>) {
                if (other.type == this.type && other.isNoLimit && this.isNoLimit) return true
                if (other.type == this.type && other.data == this.data) return true
            }
            return false
        }

        /**
         * Consistent with equals, since equal branches always share a type. All branches of one
         * type share one hash bucket.
         */
        override fun hashCode(): Int = type
    }

    /**
     * Recursive section adapter. Each row shows a name and a nested list, which is another
     * BranchRVAdapter or, for nextIsLeaf, a LeafRVAdapter. layoutId picks both the row layout and
     * the styling at the end of convert.
     */
    class BranchRVAdapter(var layoutId: Int) :
        BaseQuickAdapter<Branch<*>, BaseViewHolder>(layoutId) {

        /**
         * Holds every leaf adapter this adapter created. Each one's notify callback refreshes all
         * of them, so a click in one book group also updates the sibling groups under the same
         * section.
         */
        val leafAdapterList = mutableListOf<LeafRVAdapter>()
        var childCategoryClickListener: ((p: Category, children: List<Category>) -> Unit)? = null
        var leafClickListener: ((branch: Branch<*>, isCheck: Boolean) -> Unit)? = null
        var notifyListener: (() -> Unit)? = null

        override fun convert(holder: BaseViewHolder, item: Branch<*>) {

            val tvName = holder.getView<TextView>(cn.smssdk.gui.R.id.tv_name)
            val rv = holder.getView<RecyclerView>(R.id.recycler_view)

            tvName.text = item.name
            if (item.nextIsLeaf) {
                // The nested adapter is cached in the RecyclerView tag, so a recycled row reuses
                // it.
                val leafAdapter =
                    (rv.getTag(R.id.item1) as LeafRVAdapter?) ?: LeafRVAdapter {
                        leafAdapterList.forEach { leaf ->
                            leaf.notifyDataSetChanged()
                        }
                    }.apply {
                        rv.setTag(R.id.item1, this)
                        leafAdapterList.add(this)
                    }
                rv.layoutManager = GridLayoutManager(holder.itemView.context, 3)
                rv.setAdapter(leafAdapter)
                item.childList?.let {
                    leafAdapter.setNewInstance(it.toMutableList())
                }
                // Listeners are passed down on every bind, so all levels call the drawer's
                // callbacks.
                leafAdapter.leafClickListener = leafClickListener
                leafAdapter.childCategoryClickListener = childCategoryClickListener
            } else {
                val branchAdapter =
                    (rv.getTag(R.id.item2) as BranchRVAdapter?) ?: BranchRVAdapter(item.layoutId).apply {
                        rv.setTag(R.id.item2, this)
                    }
                rv.layoutManager = LinearLayoutManager(holder.itemView.context)
                // A cached adapter may have been built for another item, so its layoutId is
                // overwritten before data arrive.
                branchAdapter.layoutId = item.layoutId
                rv.setAdapter(branchAdapter)
                item.childList?.let {
                    branchAdapter.setNewInstance(it.toMutableList())
                }

                branchAdapter.leafClickListener = leafClickListener
                branchAdapter.childCategoryClickListener = childCategoryClickListener
            }

            // Folding works only when the row layout shows the arrow: folded hides the nested list
            // and sets the arrow to 0°, open sets 180°.
            with(holder.getView<ImageView>(R.id.iv_child_fold)) {
                if (this.visibility == View.VISIBLE) {
                    holder.itemView.setOnClickListener {
                        item.isFold = !item.isFold
                        rotation = if (item.isFold) 0f else 180F
                        gone(rv, item.isFold)
                    }
                }
            }

            // Styling follows this adapter's layout, that is, the level of the rows it shows.
            when (layoutId) {
                R.layout.item_drawer_level_2 -> {
                    // Level-2 rows are 支出, 收入 and 其他; the name picks the expense color, the income
                    // color, or blue.
                    holder.getView<View>(R.id.vertical_line).background
                        .tint(
                            when (item.name) {
                                "支出" -> PCUtils.getEColor()
                                "收入" -> PCUtils.getIColor()
                                else -> color(R.color.blue_6186FF)
                            }
                        )
                }
                R.layout.item_drawer_level_3 -> {
                    // In level-3 lists the first row's list is transparent and later rows use the
                    // surface color.
                    if (holder.adapterPosition == 0) {
                        rv.background.tint(color(R.color.transparent))
                    } else {
                        rv.background.tint(SkinManager.bgSurfaceBase())
                    }
                }
                R.layout.item_drawer_level_1 -> {
                    // The divider shows under every row except the last.
                    holder.setVisible(
                        R.id.line,
                        holder.adapterPosition < this.data.size - 1
                    )
                }
            }
        }
    }

    /**
     * Chip grid for one group. Clicks edit selectedLeaf, then call notifyListener to refresh
     * sibling grids.
     */
    class LeafRVAdapter(var notifyListener: () -> Unit) :
        BaseQuickAdapter<Branch<*>, BaseViewHolder>(R.layout.item_chart_drawer) {

        val dataManager = StaticDataManager.getInstance()
        var childCategoryClickListener: ((p: Category, children: List<Category>) -> Unit)? = null
        var leafClickListener: ((branch: Branch<*>, isCheck: Boolean) -> Unit)? = null
        var showChildCount = true

        override fun convert(holder: BaseViewHolder, item: Branch<*>) {
            val tvName = holder.getView<TextView>(cn.smssdk.gui.R.id.tv_name)

            val llChildCount = holder.getView<View>(R.id.ll_child_count)
            val tvChildCount = holder.getView<TextView>(R.id.tv_child_count)
            val ivChildFold = holder.getView<ImageView>(R.id.iv_child_fold)

            // Selection is read again from selectedLeaf on each bind, matched through
            // Branch.equals.
            tvName.isSelected = selectedLeaf.contains(item)
            when (val data = (item.data)) {
                is Category -> {
                    val musChilds = dataManager.categoryMap[data.localId]?.childList
                    // The badge shows only for categories with children in categoryMap while
                    // isOpenSecondary(). Its text is empty when the stored picks are empty or hold
                    // only null; otherwise it is the pick count, so [A, C] shows "2".
                    if (!musChilds.isNullOrEmpty() && showChildCount && isOpenSecondary()) {
                        gone(llChildCount, false)
                        llChildCount.background = SkinManager.shape_drawer_child_bg()
                        with(childSelectMap[data.localId] ?: mutableListOf()) {
                            if (this.filterNotNull().isEmpty()) {
                                tvChildCount.text = ""
                            } else {
                                tvChildCount.text = "${this.size}"
                            }
                            llChildCount.setOnClickListener {
                                childCategoryClickListener?.invoke(
                                    data, dataManager.categoryMap[data.localId]!!.childList
                                )
                            }
                        }
                    } else {
                        gone(llChildCount, true)
                    }
                }
                else -> {
                    gone(llChildCount, true)
                }
            }

            if (tvName.isSelected) {
                tvChildCount.setTextColor(SkinManager.colorThemeLight())
                ivChildFold.drawable.tint(SkinManager.colorThemeLight())
            } else {
                tvChildCount.setTextColor(SkinManager.textLevel8())
                ivChildFold.drawable.tint(SkinManager.textLevel8())
            }

            tvName.setTextColor(SkinManager.color_selector_text_tag())

            tvName.text = item.name
            // Reset on each bind because row views are reused. The must chip is drawn filled and
            // disabled, so it can't be toggled.
            tvName.isEnabled = true
            if (item.isMust) {
                tvName.background = drawable(R.drawable.shape_round_bg_4dp)
                    .tint(SkinManager.bgButton1())
                tvName.isEnabled = false
            } else if (item.isNoLimit) {
                tvName.background = SkinManager.selector_no_limit_tag()
            } else {
                tvName.background = SkinManager.selector_tag()
            }

            // Selecting no-limit removes every non-must leaf of its type; selecting a specific
            // leaf removes that type's no-limit. Unselecting no-limit selects every specific leaf
            // of the type: from this grid for the child types, otherwise from branchs across all
            // groups. Unselecting no-limit expense thus selects every expense parent category of
            // every selected book.
            tvName.setOnClickListener {
                tvName.isSelected = !tvName.isSelected
                if (tvName.isSelected) {
                    // 不限
                    if (item.isNoLimit) {
                        // Must leaves stay selected, so the must book survives a no-limit book
                        // pick.
                        selectedLeaf.removeAll { it.type == item.type && !it.isMust }
                    } else {
                        selectedLeaf.removeAll { it.type == item.type && it.isNoLimit }
                    }
                    selectedLeaf.add(item)
                } else {
                    TLog.e(
                        "logcat",
                        "反选：${item.isNoLimit}  type:${item.type}"
                    )
                    selectedLeaf.remove(item)
                    if (item.isNoLimit) {
                        if (item.type == TYPE_EXPENSE_CHILD || item.type == TYPE_INCOME_CHILD) {
                            selectedLeaf.addAll(this.data.filter { !it.isNoLimit })
                        } else {
                            selectedLeaf.addAll(branchs.filter {
                                it.type == item.type && !it.isNoLimit
                            })
                        }
                    }
                }
                // The drawer listener runs first, and it may rebuild the tree on book clicks;
                // sibling grids are refreshed after.
                leafClickListener?.invoke(item, tvName.isSelected)
                notifyListener.invoke()
            }
        }
    }

    /**
     * Side-panel chips for one parent's children, where a null item is the no-limit chip. Picks
     * are stored in childSelectMap under the parent's localId.
     */
    class ChildRVAdapter :
        BaseQuickAdapter<Category?, BaseViewHolder>(R.layout.item_chart_drawer) {

        /**
         * Must be set before data are given, because convert looks up picks by it.
         */
        var parent: Category? = null


        override fun convert(holder: BaseViewHolder, item: Category?) {
            val tvName = holder.getView<TextView>(cn.smssdk.gui.R.id.tv_name)
            // When no entry exists, a new list is used; it enters the map only after a click.
            val selectChild = childSelectMap[parent?.localId] ?: mutableListOf()

            tvName.setTextColor(SkinManager.color_selector_text_tag())

            if (item == null) {
                tvName.text = "不限"
                tvName.background = SkinManager.selector_no_limit_tag()
            } else {
                tvName.text = item.name
                tvName.background = SkinManager.selector_tag()
            }

            tvName.isSelected = selectChild.contains(item)

            tvName.setOnClickListener {
                tvName.isSelected = !tvName.isSelected
                // Picking no-limit clears the real picks and picking a child clears no-limit, so a
                // list never holds both.
                if (tvName.isSelected) {
                    if (item == null) {
                        selectChild.removeAll { it != null }
                    } else {
                        selectChild.removeAll { it == null }
                    }
                    selectChild.add(item)
                } else {
                    // Unpicking no-limit picks every non-null item shown, which includes the
                    // parent category, since the panel list holds it.
                    selectChild.remove(item)
                    if (item == null) {
                        selectChild.addAll(this.data.filterNotNull())
                    }
                }
                // Written back because the list may be new and not yet in the map. The key is ""
                // when parent is null.
                childSelectMap[parent?.localId ?: ""] = selectChild
                // The whole list is refreshed because one click can change several chips.
                notifyDataSetChanged()
            }
        }
    }
}
