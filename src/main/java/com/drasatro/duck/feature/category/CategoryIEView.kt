/*
 * Shows and edits one book's categories for one attribute (attr; when attr is 1 the analytics
 * events say expense, otherwise income). The top part is a paged grid of the book's shown
 * categories, with a dot indicator. The bottom part lists categories from the selected template
 * (TBook) that the book does not already use. Lists are built from StaticDataManager's in-memory
 * collections inside withDefault and handed to the adapters in coroutines launched on context_.
 * Writes go through CategoryDBHelper2, and deletes and reorders then call dispatchData with the
 * category flag instead of editing the adapters here. What a tap on a grid cell does depends on
 * isOpenSecondary(): without it there is a delete badge and an edit screen, and with it a
 * child-category dialog drives edit, delete and add.
 */
package com.drasatro.duck.feature.category

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.CategoryGVPAdapter
import com.drasatro.duck.feature.adapter.CategoryRVAdapter
import com.drasatro.duck.feature.bill.multi.MultiBillEditActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Category2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.Sort
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.adjustCategoryGridViewPagerHeight
import com.drasatro.duck.util.getOnePageCount
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.filterShow
import com.drasatro.duck.util.ext.getIds
import com.drasatro.duck.util.ext.isCategoryOverCount
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.IndicatorView
import kotlinx.android.synthetic.main.fragment_category_ie.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * context_ serves both as the Context for views and dialogs and as the scope for every launch call
 * in this class. book.localId and attr together choose the categories shown, and book.formworkId
 * chooses the starting template.
 */
class CategoryIEView(val attr: Int, val book: Book, val context_: BaseActivity2) :
    ConstraintLayout(context_) {


    /**
     * Bound to grid_view_pager. Its dot count is reset from pageCount after every change to the
     * grid data.
     */
    var indicatorView: IndicatorView

    val dataManager = StaticDataManager.getInstance()

    /**
     * Names of template categories added while this view was open. Being a set, adding the same
     * name twice reports it once. They are sent in onDetachedFromWindow.
     */
    var umValues = mutableSetOf<String>()
    var adapterCategory: CategoryGVPAdapter
    var adapterTCategory: CategoryRVAdapter<TCategory>
    /**
     * Starts from the template keyed by the book's formworkId. When there is no entry it is null
     * and the template list stays empty until the user picks one in the chooser.
     */
    var selectTBook: TBook? = dataManager.tBookMap[book.formworkId]

    /**
     * Holds the dismiss callback passed back by the child-category dialog. reloadCategory invokes
     * it after each grid reload.
     */
    var dialogListener: (() -> Unit)? = null

    init {
        // attachToRoot is true, so the synthetic view references used below resolve inside this
        // layout.
        LayoutInflater.from(context_).inflate(R.layout.fragment_category_ie, this, true)
        indicatorView = IndicatorView(context_)
            .setIndicatorStyle(2)
            .setIndicatorRadius(2.75f)
            .setIndicatorRadius(2.75f)
            .setIndicatorSpacing(6.67f)
            .setIndicatorColor(SkinManager.point())
            .setIndicatorSelectorColor(SkinManager.colorThemeLight())
        //viewPager和indicatorView绑定依赖到一起
        indicatorView.bind(grid_view_pager)
        indicator.addView(indicatorView, indicatorView.params)
        adapterCategory = CategoryGVPAdapter(context_)
        // The delete badge is drawn only in single-level mode, which matches the click handler: it
        // checks delRect only when isOpenSecondary() is false.
        adapterCategory.showDelete = !isOpenSecondary()
        (grid_view_pager.setAdapter(adapterCategory))
        adapterTCategory = CategoryRVAdapter()
        recycler_view_system.adapter = adapterTCategory


        // Runs from init, so building the view already starts both loads.
        loadData()
        initListener()
    }

    fun loadData() {
        // The template list leaves out categories that are already in adapterCategory.data. So it
        // is loaded only after the category job finishes. Run at the same time, it could filter
        // against stale or empty grid data.
        reloadCategory().invokeOnCompletion { reloadTCategory() }
    }

    fun reloadCategory(): Job {
        return context_.launch {
            // Keeps the categories filterShow returns for this book and attr and sorts them by
            // ascending sort. For example, sorts 3, 1, 2 come out in the order 1, 2, 3.
            val temp = withDefault {
                return@withDefault dataManager.categories
                    .filterShow(book.localId, attr)
                    .sortedBy { it.sort }
                    .toMutableList()
            }
            adapterCategory.setNewData(temp)

            temp.forEachIndexed { index, i ->
                TLog.e("logcat", "index:$index  【${i.name}】sort:${i.sort}")
            }

            // The grid height is adjusted first, then the indicator reads pageCount, then
            // checkToPageTurn may jump to the last page.
            grid_view_pager.adjustCategoryGridViewPagerHeight()
            indicatorView.initIndicatorCount(grid_view_pager.pageCount)
            checkToPageTurn()
            // Lets an open child dialog react once the grid holds fresh data.
            dialogListener?.invoke()
        }
    }

    fun reloadTCategory() {
        context_.launch {
            val tBook = selectTBook
            val temp = if (tBook != null) {
                // The label is set on the launching context before the filtering moves to
                // withDefault.
                tv_tbook_name.text = "${tBook.name}模板"
                withDefault {
                    dataManager.tCategoryMap.values
                        .filter {
                            // A template category stays in the list only if it belongs to this
                            // template, has the same attr and no grid category has sysCategoryId
                            // equal to its id. So template id 7 is hidden once a category with
                            // sysCategoryId 7 exists.
                            it.formworkId == tBook.id.toInt() && it.attribute == attr && adapterCategory.data.find { c ->
                                c.sysCategoryId == it.id
                            } == null
                        }
                        .toMutableList()
                }
            } else mutableListOf()
            // Whether the empty hint shows follows whether the filtered list has items.
            tv_empty.gone(temp.size > 0)
            adapterTCategory.setNewInstance(temp)
        }
    }

    private fun initListener() {
        tv_tbook_name.setOnFastClickListener {
            UMUtils.onEvent("customize_template")
            Book2Dialog.showTBookChoiceDialog(context_, selectTBook) {
                selectTBook = it
                // Changing the template reloads only the template list. The grid is untouched.
                reloadTCategory()
            }
        }
        tv_add_custom.setOnFastClickListener {
            UMUtils.onEvent("customize_create")
            // Passing a null category opens the editor in create mode for this book and attr.
            CategoryEditActivity.start(context_, category = null, bookId = book.localId, attr = attr)
        }
        adapterTCategory.setOnItemClickListener { _, _, position ->
            context_.launch {
                // Three checks run in order before any write: the category limit, an empty list
                // and a name already used among the shown categories. Each one stops with a toast
                // or a silent return.
                if (isCategoryOverCount(book.localId, attr)) {
                    toast(R.string.toast_category_over_count)
                    return@launch
                }
                if (adapterTCategory.data.size == 0) return@launch
                val item = adapterTCategory.getItem(position)
                val repeat = dataManager.categories
                    .filterShow(book.localId, attr)
                    .any { it.name == item.name }
                if (repeat) {
                    toast(R.string.toast_exists_same_name_category)
                    return@launch
                }

                // The name is recorded before the insert, so it is reported even though the insert
                // callback runs later.
                umValues.add(item.name)
                // The callback reruns the layout steps of reloadCategory (empty hint, grid height,
                // indicator count) and then scrolls to the last page.
                CategoryDBHelper2.insertTCategory(item, book.localId) {
                    tv_empty.gone(adapterTCategory.itemCount > 0)
                    grid_view_pager.adjustCategoryGridViewPagerHeight()
                    indicatorView.initIndicatorCount(grid_view_pager.pageCount)
                    scrollToEndPage()
                }

            }
        }

        // Returning true consumes the long click.
        grid_view_pager.setOnItemLongClickListener { _, _, _, _ -> true }
        // A negative newIndex is ignored. Otherwise only the dragged category gets a new sort from
        // Sort.dragEnd over the current list, and it alone is written back. The dispatch adds
        // FLAG_SPECIAL_1 next to the category flag.
        grid_view_pager.setOnRearrangeListener { oldIndex, newIndex ->
            if (newIndex < 0) return@setOnRearrangeListener
            val list = adapterCategory.data
            list.forEachIndexed { index, i ->
                TLog.e("logcat", "index:$index  【${i.name}】sort:${i.sort}")
            }
            // The moved item is read at oldIndex from the adapter's list as it stands when the
            // drag ends.
            val category = list[oldIndex]
            TLog.e("logcat", "setOnRearrangeListener:oldIndex:${oldIndex}  newIndex:$newIndex")
            category.sort = Sort.dragEnd(list, oldIndex, newIndex)
            CategoryDBHelper2.update(category)
            TLog.e("logcat", "-------------")
            StaticDataManager.getInstance().dispatchData(0.addFlags(Event.FLAG_DISPATCH_CATEGORY, Event.FLAG_SPECIAL_1))
        }
        // x and y are relative to the tapped cell, which is what the adapter's delRect is tested
        // against.
        grid_view_pager.setOnClickXYInChildRectListener { position, x, y, _ ->
            val category = adapterCategory.getItem(position)!!
            val rect = adapterCategory.delRect

            // The delete path runs only when the tap lands inside delRect in single-level mode. A
            // null rect never matches.
            if (rect?.contains(x, y) == true && !isOpenSecondary()) {
                // Deleting is refused when one category or fewer is left, so the grid never
                // becomes empty through this path.
                if (adapterCategory.count <= 1) {
                    toast { "请至少保留一个分类" }
                    return@setOnClickXYInChildRectListener
                }
                context_.launch {

                    val list = withDefault {
                        val ids = getIds(category)
                        // Counts the bills whose non-empty categoryId is among the ids getIds
                        // returns for this category. That count chooses between the plain confirm
                        // and the dialog that offers bill migration.
                        dataManager.bills.filter { !it.categoryId.isNullOrEmpty() && ids.contains(it.categoryId) }
                    }

                    if (list.isNotEmpty()) {
                        Category2Dialog.showDeleteCategoryHasBillDialog(
                            context = context_,
                            title = "移除分类",
                            string(
                                R.string.html_delete_parent_category_none_child,
                                category.name,
                                "分类",
                                "分类",
                                list.size
                            )
                        ) {
                            // Choice 1 deletes the category and choice 2 opens the bill migration
                            // screen. Any other value does nothing.
                            when (it) {
                                1 -> delete(category)
                                2 -> migrateBills(category)
                            }
                        }
                    } else {
                        AppDialog.showMessageDialog(
                            context_,
                            80,
                            _title = "移除分类",
                            _message = string(R.string.html_delete_category2, "${category.name}分类"),
                            _ok = "移除"
                        ) {
                            delete(category)
                        }
                    }

                }

            } else {
                // In two-level mode the tap opens the child dialog. Its callback reports an action
                // code from 1 to 5 and the child that was picked.
                if (isOpenSecondary()) {
                    Category2Dialog.showChildCategoryDialog(
                        context_,
                        type = 2,
                        parent_ = category
                    ) { type, checkCategory, dismissListener ->
                        dialogListener = dismissListener
                        when (type) {
                            1          //编辑按钮
                            -> {
                                UMUtils.onEvent("customize_edit")
                                CategoryEditActivity.start(context_, category = checkCategory, bookId = book.localId, attr = attr)
                            }
                            2            //删除按钮
                            -> {

                                if (adapterCategory.count <= 1) {
                                    toast { "请至少保留一个分类" }
                                    return@showChildCategoryDialog
                                }
                                context_.launch {
                                    val list = withDefault {
                                        // ids is one string: the parent localId followed by the
                                        // children's localIds joined with ", ". The bill test is a
                                        // substring check. With parent "12" and children "34" and
                                        // "56", ids is "1234, 56", and a bill with categoryId "34"
                                        // matches.
                                        val ids = "${checkCategory.localId}${checkCategory.childList?.joinToString { it.localId } ?: ""}"
                                        dataManager.bills.filter {
                                            !it.categoryId.isNullOrEmpty() && ids.contains(it.categoryId)
                                        }
                                    }
                                    // The number of visible children decides which message
                                    // template is used, both here and below.
                                    val size = checkCategory.childShowList?.size ?: 0

                                    if (list.isEmpty()) {
                                        AppDialog.showMessageDialog(
                                            context_,
                                            80,
                                            _title = if (isOpenSecondary()) "移除大类" else "移除分类",
                                            _message = if (size != 0 && isOpenSecondary()) {
                                                string(
                                                    R.string.html_delete_parent_category,
                                                    "${checkCategory.name}大类",
                                                    checkCategory.childShowList!!.size
                                                )
                                            } else {
                                                string(
                                                    R.string.html_delete_category2,
                                                    "${checkCategory.name}${if (isOpenSecondary()) "大类" else "分类"}"
                                                )
                                            },
                                            _ok = "移除"
                                        ) {
                                            UMUtils.onEvent("customize_delete", "无账单")
                                            delete(category)
                                        }
                                    } else {

                                        val typeWord = if (isOpenSecondary()) "大类" else "分类"
                                        val deleteHint = if (isOpenSecondary()) "移除大类" else "移除分类"


                                        // The message names the children only when there are some
                                        // and two-level mode is on. Otherwise it uses the template
                                        // for a category with no children.
                                        val message = if (size > 0 && isOpenSecondary()) string(
                                            R.string.html_delete_parent_category_has_child,
                                            checkCategory.name,
                                            typeWord,
                                            typeWord,
                                            size,
                                            list.size
                                        ) else string(
                                            R.string.html_delete_parent_category_none_child,
                                            checkCategory.name,
                                            typeWord,
                                            typeWord,
                                            list.size
                                        )
                                        Category2Dialog.showDeleteCategoryHasBillDialog(
                                            context = context_, deleteHint, message
                                        ) {
                                            when (it) {
                                                1 -> {
                                                    UMUtils.onEvent("customize_delete", "保留分类")
                                                    delete(checkCategory)
                                                }
                                                2 -> migrateBills(checkCategory)
                                            }
                                        }
                                    }
                                }
                            }
                            // Code 3 edits the picked child under this parent.
                            3 -> CategoryChildEditActivity.start(context_, parent = category, category = checkCategory, bookId = book.localId, attr = attr)
                            4 -> {
                                context_.launch {
                                    val list = withDefault {
                                        // For a child, only bills whose categoryId equals its
                                        // localId exactly are counted.
                                        dataManager.bills.filter { it.categoryId == checkCategory.localId }
                                    }

                                    if (list.isEmpty()) {
                                        AppDialog.showMessageDialog(
                                            context_,
                                            80,
                                            _title = "移除小类",
                                            _message = string(R.string.html_delete_category2, "${checkCategory.name}小类"),
                                            _ok = "移除"
                                        ) {
                                            UMUtils.onEvent("customize_child_delete", "无账单")
                                            delete(checkCategory)
                                        }
                                    } else {
                                        Category2Dialog.showDeleteCategoryHasBillDialog(
                                            context = context_,
                                            "移除小类",
                                            string(R.string.html_delete_child_category, checkCategory.name, list.size)
                                        ) {
                                            when (it) {
                                                1 -> {
                                                    UMUtils.onEvent("customize_child_delete", "保留分类")
                                                    delete(checkCategory)
                                                }
                                                2 -> migrateBills(checkCategory)
                                            }
                                        }
                                    }

                                }
                            }
                            5 -> // 添加小类
                                CategoryChildEditActivity.start(context_, parent = category, category = null, bookId = book.localId, attr = attr)
                        }

                    }

                } else {
                    CategoryEditActivity.start(context_, category = category, bookId = book.localId, attr = attr)
                }
            }
        }
    }

    fun migrateBills(category: Category) {
        // Hands every id from getIds to the multi-bill editor in category mode.
        MultiBillEditActivity.start(context_, getIds(category), MultiBillEditActivity.TYPE_CATEGORY)
    }


    /**
     * Deletes the children in childShowList first, then the category itself, off the main thread.
     * Only after both are done does it dispatch the category flag.
     */
    fun delete(category: Category) {
        context_.launch {
            withDefault {
                category.childShowList?.forEach { CategoryDBHelper2.delete(it) }
                CategoryDBHelper2.delete(category)
            }
            StaticDataManager.getInstance().dispatchData(0.addFlags(Event.FLAG_DISPATCH_CATEGORY))
        }
    }


    internal fun scrollToEndPage() {
        // Runs 50 ms later, reading pageCount when it runs and scrolling smoothly to the last
        // page, index pageCount - 1.
        runDelayed(50) {
            grid_view_pager.setCurrentItem(grid_view_pager.pageCount - 1, true)//滑动到最后一页
        }
    }

    fun checkToPageTurn() {
        // 分类数填满全部页时滑动到最后一页
        val pageCount = grid_view_pager.pageCount
        // With 2 pages of 10 cells, 20 categories fill every page, so it scrolls. With 19 it stays
        // put.
        if (pageCount * getOnePageCount(grid_view_pager) <= adapterCategory.count) {
            scrollToEndPage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // One event is sent for each template name added in this session.
        umValues.forEach {
            UMUtils.onEvent("customize_template_choice", it)
        }
        if (attr == 1) {
            // Reports how many categories are in the grid, under the expense event when attr is 1
            // and the income event otherwise.
            UMUtils.onEvent("customize_class_expense", adapterCategory.data.size.toString())
        } else {
            UMUtils.onEvent("customize_class_income", adapterCategory.data.size.toString())
        }
        if (isOpenSecondary()) {
            if (attr == 1) {
                // Sums the visible children over all categories, counting a null list as 0. Child
                // sizes 2, null and 3 report "5".
                UMUtils.onEvent("customize_child_expense", adapterCategory.data.sumBy { it.childShowList?.size ?: 0 }.toString())
            } else {
                UMUtils.onEvent("customize_child_income", adapterCategory.data.sumBy { it.childShowList?.size ?: 0 }.toString())
            }
        }
    }
}
