/*
 * Builds the bottom-sheet dialogs for managing and picking categories: child-category management,
 * a lead-mode child list, the delete-with-bills choice, a parent-category picker and a budget
 * multi-select. Every public function goes through createDialog for shared window setup, then
 * covert inflates a layout and wires adapters and clicks, and show displays it. Management dialogs
 * report to the caller with an integer action code, the affected Category and an action callback.
 * The caller runs that callback once its own change is done, so the dialog can refresh itself from
 * StaticDataManager or close. showCategoryDialog can open showChildCategoryDialog in type 3 as a
 * second selection step.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.CategoryChildRVAdapter
import com.drasatro.duck.feature.adapter.CategoryRVAdapter
import com.drasatro.duck.feature.budget2.category.GroupChildRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.SortHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.widget.CategoryView
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object Category2Dialog {

    /**
     * 底部弹出的对话框，宿主为 Activity 时才完成初始化和配置
     */
    private inline fun createDialog(context: Context, config: TDialog.() -> Unit): TDialog {
        // All the setup below runs only when the dialog's context is an Activity. For any other
        // context the TDialog is returned as constructed, with init not set here.
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            // Bottom gravity and the other defaults are set before config runs, so a caller's
            // config block can override them.
            dialog.setGravity(Gravity.BOTTOM)
            // config runs after the defaults and before the dim and keyboard checks, so those
            // checks read the values config left behind.
            dialog.config()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                // Only the exact default of 0.4f is raised. Any other dim amount chosen in config
                // stays as it is at night.
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                // A CalcKeyboard is created only when config turned useCalcKeyboard on.
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        return dialog
    }

    /**
     * 子类管理
     */
    fun showChildCategoryDialog(
        context: Context, type: Int = 1, parent_: Category,
        hideCategory: Category? = null,
        listener: (Int, Category, action: () -> Unit) -> Unit,
    ) {
        // type picks the mode. Types 1 and 2 get the add-child footer. Type 2 adds parent edit and
        // delete, child edit mode and drag sorting. Types 1 and 3 select on tap. The listener
        // receives these codes: 1 edit parent, 2 delete parent, 3 edit child, 4 delete child, 5
        // add child, 6 picked parent, 7 picked child.
        createDialog(context) {
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_child_category) { dialog ->
                val holder = this
                // parentCategory is replaced by the current categoryMap entry on each reload, so
                // later callbacks pass the latest parent. If the lookup fails, parentCategory and
                // the views keep their old values.
                var parentCategory = parent_
                // Refreshes the header CategoryView and parent name from the current categoryMap
                // entry for the parent's localId.
                fun reloadParent(manager: StaticDataManager, view: CategoryView, holder: TDialogViewHolder) {
                    manager.categoryMap[parentCategory.localId]?.let {
                        parentCategory = it
                        view.setCategory(it)
                        holder.setText(R.id.tv_parent_name, it.name)
                    }
                }


                // Rebuilds the child rows from the parent's current childShowList, leaving out the
                // given category, and shows an empty list when the parent is no longer in the map.
                // With more than 7 rows (for example 8), the RecyclerView height becomes 0 with
                // ratio h,336:328, so its size follows that ratio instead of its content. Nothing
                // in this function sets the old height back.
                fun reloadChildList(adapter: CategoryChildRVAdapter, manager: StaticDataManager, view: RecyclerView, category: Category?) {
                    TLog.e("logcat", "")
                    val newChild = manager.categoryMap[parentCategory.localId]?.let { parent ->
                        parentCategory = parent
                        parent.childShowList?.filter {
                            // Each row is compared to the hidden category with !=, so Category
                            // equality decides the exclusion, and a null category keeps every row.
                            category != it
                        }?.toMutableList()
                    }
                    adapter.setNewInstance(newChild ?: arrayListOf())
                    if (adapter.itemCount > 7) {
                        view.layoutParams.apply {
                            this as ConstraintLayout.LayoutParams
                            height = 0
                            dimensionRatio = "h,336:328"
                        }
                    }
                }

                val rvChildCategory = holder.getView<RecyclerView>(R.id.rv_category)
                val categoryView = holder.getView<CategoryView>(R.id.cl_parent_category)
                val viewParentCategory = holder.getView<View>(R.id.view_parent_category)
                val ivCheck = holder.getView<ImageView>(R.id.iv_check)

                val childCategoryAdapter = CategoryChildRVAdapter()
                // The footer is inflated without a parent and attached only for types 1 and 2,
                // though its click handler is set for every type.
                val footerChildCategory = LayoutInflater.from(context)
                    .inflate(R.layout.item_footer_add_child_category, null, false)
                if (type == 1 || type == 2) {
                    childCategoryAdapter.addFooterView(footerChildCategory)
                }
                rvChildCategory.adapter = childCategoryAdapter
                // The shared StaticDataManager supplies categoryMap, which both reload helpers
                // look up by localId.
                val manager = StaticDataManager.getInstance()

                //第一主类既有子类是单选
                if (type == 1) {
                    // In type 1, parentCategory.child is preselected. When it is null, ivCheck is
                    // changed instead.
                    if (parentCategory.child == null) {
                        ivCheck.gone(false)
                    } else {
                        // In type 1, the parent's current child is marked as the adapter's
                        // selectedItem, so it shows as chosen.
                        childCategoryAdapter.selectedItem = parentCategory.child
                    }
                }
                // The parent's delete and edit buttons, and the adapter's edit model, are on only
                // in type 2.
                holder.setVisible(R.id.tv_delete, type == 2)
                holder.setVisible(R.id.iv_edit, type == 2)
                childCategoryAdapter.isEditModel = type == 2

                // The first load runs once, before any listener can trigger a reload.
                reloadParent(manager, categoryView, holder)
                reloadChildList(childCategoryAdapter, manager, rvChildCategory, hideCategory)
                if (type == 2) {
                    childCategoryAdapter.draggableModule.isDragEnabled = true
                    childCategoryAdapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
                        var dragStart = 0
                        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                            // The start position is kept because onItemDragEnd only reports where
                            // the row ended up.
                            dragStart = pos
                        }

                        override fun onItemDragMoving(
                            source: RecyclerView.ViewHolder?,
                            from: Int,
                            target: RecyclerView.ViewHolder?,
                            to: Int
                        ) {
                        }

                        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                            // A row dropped where it started keeps its sort value, and nothing is
                            // written.
                            if (dragStart == pos) return
                            // SortHelper.dragEnd computes a sort value from the adapter's data and
                            // the start and end positions. Only the row now at pos gets that value
                            // and is saved, and the other rows keep theirs.
                            val newSort = SortHelper.dragEnd(
                                childCategoryAdapter.data,
                                dragStart,
                                pos,
                                false
                            )
                            val newCategory = childCategoryAdapter.data[pos].apply {
                                this.sort = newSort
                            }
                            CategoryDBHelper2.update(newCategory)
                        }
                    })
                }


                // Code 1 hands over the latest parentCategory. Its callback reloads only the
                // header after the caller has edited it.
                holder.setOnClickListener(R.id.iv_edit) {
                    listener.invoke(1, parentCategory) {
                        reloadParent(manager, categoryView, holder)
                    }
                }
                holder.setOnClickListener(R.id.tv_delete) {
                    // Code 2's callback closes the whole dialog, because the parent it showed was
                    // deleted.
                    listener.invoke(2, parentCategory) {
                        dialog.dismiss()
                    }
                }
                // Child views must be registered here, or setOnItemChildClickListener never fires
                // for them. A child row's delete button is its iv_delete (CategoryChildRVAdapter).
                childCategoryAdapter.addChildClickViewIds(R.id.iv_delete, R.id.iv_edit)
                childCategoryAdapter.setOnItemChildClickListener { _, childView, position ->
                    val item = childCategoryAdapter.getItem(position)
                    when (childView.id) {
                        // Codes 4 and 3 hand over the tapped child. Their callbacks rebuild the
                        // list, still leaving out hideCategory.
                        R.id.iv_delete -> listener.invoke(4, item) {
                            reloadChildList(childCategoryAdapter, manager, rvChildCategory, hideCategory)
                        }
                        R.id.iv_edit -> {
                            UMUtils.onEvent("customize_child_edit")
                            listener.invoke(3, item) {
                                reloadChildList(childCategoryAdapter, manager, rvChildCategory, hideCategory)
                            }
                        }
                    }
                }
                //选择子类才有单选模式
                if (type == 1||type == 3) {
                    //选择子类才需要勾选
                    childCategoryAdapter.setOnItemClickListener { _, _, position ->
                        listener.invoke(7, childCategoryAdapter.getItem(position)){
                        }
                        // The dialog closes right after code 7 is sent, whatever the caller does,
                        // so the callback passed is empty.
                        dialog.dismiss()
                    }

                    // In types 1 and 3, tapping the parent header picks the parent itself as code
                    // 6 and closes the dialog.
                    viewParentCategory.setOnClickListener {
                        listener.invoke(6, parentCategory) {
                        }
                        dialog.dismiss()
                    }
                }
                footerChildCategory.setOnFastClickListener {
                    UMUtils.onEvent("customize_child_create")
                    // Code 5 passes the parent that gets the new child. The callback reloads the
                    // list so the new child appears.
                    listener.invoke(5, parentCategory) {
                        reloadChildList(childCategoryAdapter, manager, rvChildCategory, hideCategory)
                    }
                }
            }
            .show()
    }

    /**
     * Lead mode hides the parent's edit and delete buttons and sets isLead on the adapter. Rows
     * and the header use iv_other instead, sending code 1 for the parent and code 2 for a child.
     * The reload calls here resolve to this object's private helpers, which take the original
     * parent argument.
     */
    fun showLeadChildCategoryDialog(
        context: Context, parent: Category,
        listener: (Int, Category, action: () -> Unit) -> Unit,
    ) {
        createDialog(context) {
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_child_category) { dialog ->
                val holder = this
                val rvChildCategory = holder.getView<RecyclerView>(R.id.rv_category)
                val viewParentCategory = holder.getView<CategoryView>(R.id.cl_parent_category)

                val childCategoryAdapter = CategoryChildRVAdapter()
                rvChildCategory.adapter = childCategoryAdapter
                val manager = StaticDataManager.getInstance()

                holder.setVisible(R.id.tv_delete, false)
                holder.setVisible(R.id.iv_edit, false)
                childCategoryAdapter.isLead = true

                // The first load shows the header and the child rows, and it closes the dialog at
                // once if the parent has no visible children.
                reloadParent(parent, manager, holder, viewParentCategory)
                reloadChildList(parent, dialog, childCategoryAdapter, rvChildCategory)


                holder.setOnClickListener(R.id.iv_other) {
                    listener.invoke(1, parent) {
                        // After code 1 the header is rebuilt with the same parent argument, so its
                        // map lookup decides again whether iv_other shows.
                        reloadParent(parent, manager, holder, viewParentCategory)
                    }
                }
                childCategoryAdapter.addChildClickViewIds(R.id.iv_other)
                childCategoryAdapter.setOnItemChildClickListener { _, childView, position ->
                    val item = childCategoryAdapter.getItem(position)
                    when (childView.id) {
                        R.id.iv_other -> listener.invoke(2, item) {
                            // After code 2 the list is rebuilt from the same parent object's
                            // childShowList, not from a fresh map entry.
                            reloadChildList(parent, dialog, childCategoryAdapter, rvChildCategory)
                        }
                    }
                }
            }
            .show()
    }

    /**
     * When categoryMap has the parent's localId, that stored category is shown and iv_other is
     * hidden. Otherwise the passed parent is shown as given and iv_other becomes visible.
     */
    private fun reloadParent(
        parent: Category,
        manager: StaticDataManager,
        holder: TDialogViewHolder,
        viewParentCategory: CategoryView
    ) {
        manager.categoryMap[parent.localId]?.let {
            holder.setVisible(R.id.iv_other, false)
            viewParentCategory.setCategory(it)
            holder.setText(R.id.tv_parent_name, it.name)
        } ?: also {
            holder.setVisible(R.id.iv_other, true)
            viewParentCategory.setCategory(parent)
            holder.setText(R.id.tv_parent_name, parent.name)
        }
    }

    /**
     * Reads childShowList straight from the given parent, without going through categoryMap. A
     * null or empty list closes the dialog instead of showing an empty one. More than 7 rows gets
     * the same ratio-bound height as in the management dialog.
     */
    private fun reloadChildList(
        parent: Category, dialog: TDialog,
        adapter: CategoryChildRVAdapter, rvChildCategory: RecyclerView
    ) {
        parent.childShowList?.takeIf {
            it.isNotEmpty()
        }?.let {
            adapter.setNewInstance(it.toMutableList())
            if (adapter.itemCount > 7) {
                rvChildCategory.layoutParams.apply {
                    this as ConstraintLayout.LayoutParams
                    height = 0
                    dimensionRatio = "h,336:328"
                }
            }
        } ?: also {
            // Runs when childShowList is null or empty, so the lead dialog closes itself once no
            // children remain.
            dialog.dismiss()
        }
    }

    /**
     * 删除某个主类
     */
    fun showDeleteCategoryHasBillDialog(
        context: Context, title: String,
        message: String,
        listener: (Int) -> Unit
    ) {
        createDialog(context) {
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_delete_category) { dialog ->
                val holder = this
                // These two views act as the choice indicators. Which one is visible when tv_ok is
                // tapped decides the result.
                val viewChoiceSave = holder.getView<View>(R.id.view_choice_save)
                val viewChoiceDelete = holder.getView<View>(R.id.view_choice_delete)
                holder.setText(R.id.tv_title, title)
                // The message goes through html(), so callers can include markup.
                holder.setText(R.id.tv_content, message.html())
                holder.setOnClickListener(R.id.tv_choice_save) {
                    viewChoiceSave.invisible(false)
                    viewChoiceDelete.invisible(true)
                }
                holder.setOnClickListener(R.id.tv_choice_update) {
                    viewChoiceSave.invisible(true)
                    viewChoiceDelete.invisible(false)
                }
                holder.setOnClickListener(R.id.tv_ok) {
                    // The listener gets 1 when the save indicator is visible and 2 otherwise. The
                    // starting state comes from the layout until a choice row is tapped.
                    listener.invoke(if (viewChoiceSave.visibility == View.VISIBLE) 1 else 2)
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * 选择主类
     */
    fun showCategoryDialog(
        context: Context, categories: List<Category>,
        hideCategory: Category? = null,
        listener: (Category) -> Unit
    ) {
        createDialog(context) {
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_category) { dialog ->
                val holder = this
                val rvCategory = holder.getView<RecyclerView>(R.id.rv_category)
                val categoryAdapter = CategoryRVAdapter<Category>()
                rvCategory.adapter = categoryAdapter
                // hideCategory is also given to the adapter, and it is removed from the list
                // below, which is sorted ascending by sort.
                categoryAdapter.hideCategory = hideCategory
                categoryAdapter.setNewInstance(categories.filter { it != hideCategory }.sortedBy {
                    it.sort
                }.toMutableList())
                categoryAdapter.setOnItemClickListener { _, _, pos ->
                    val item = categoryAdapter.getItem(pos)
                    //打开次类并且主类有子类
                    if (isOpenSecondary() && item.childShowList?.isNotEmpty() == true) {
                        //隐藏的子类是唯一的，对齐隐藏
                        if (item.childShowList?.contains(hideCategory) == true && item.childShowList?.size == 1) {
                            // When the hidden category is the parent's only visible child, the
                            // parent is returned directly. For example, [hidden] returns the
                            // parent, while [hidden, A] opens the child dialog with hidden left
                            // out.
                            listener.invoke(item)
                            dialog.dismiss()
                        } else {
                            // Type 3 shows the children for selection only. The child dialog
                            // closes itself after code 6 or 7, and this callback passes the chosen
                            // category on and closes the picker too.
                            showChildCategoryDialog(
                                context, 3, item, hideCategory = hideCategory
                            ) { _, category, _ ->
                                listener.invoke(category)
                                dialog.dismiss()
                            }
                        }
                    } else {
                        // With secondary categories off, or a parent that has no visible children,
                        // a tap returns the parent at once.
                        listener.invoke(item)
                        dialog.dismiss()
                    }
                }
            }
            .show()
    }

    fun showBudgetChildCategoryDialog(
        context: Context,
        selectList: List<Category>?,
        categories: MutableList<Category>,
        listener: (MutableList<Category>) -> Unit
    ) {
        createDialog(context) {
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_category) { dialog ->
                val holder = this
                val rvCategory = holder.getView<RecyclerView>(R.id.rv_category)
                val categoryAdapter = GroupChildRVAdapter()
                // The preselected list is copied into a new mutable list, so changes to the
                // selection don't touch the caller's list.
                selectList?.let { categoryAdapter.selectItems = it.toMutableList() }
                rvCategory.adapter = categoryAdapter
                categoryAdapter.setNewInstance(categories)
                categoryAdapter.setOnItemClickListener { _, _, pos ->
                    val item = categoryAdapter.getItem(pos)

                    // Each tap is handed to the adapter's clickItem, which keeps the selection in
                    // selectItems.
                    categoryAdapter.clickItem(item)
                }
                // There is no confirm button. The selection is reported only when the dialog is
                // dismissed, and it is whatever selectItems holds at that moment.
                dialog.setDismissListener {
                    listener.invoke(categoryAdapter.selectItems)
                }
            }
            .show()
    }
}
