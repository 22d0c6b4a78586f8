/*
 * Shows the tags of one book and one attribute as a flowing, draggable grid where users add,
 * rename, reorder and delete them. Construction inflates the layout, wires the RecyclerView and
 * drag callback, loads the matching tags off the main thread with an empty BillTag appended as the
 * add entry, then registers click and drag listeners. Tag changes are written through
 * BillTagDBHelper; deletions and migrations also notify StaticDataManager through dispatchData.
 * The adapter, the click handler and the drag callback all treat the last position as the add
 * entry: it renders differently, opens the add dialog, and can neither be dragged nor dropped
 * onto.
 */
package com.drasatro.duck.feature.tag

import android.app.Activity
import android.graphics.Typeface
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.TagDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.SortHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the attribute value and the book whose tags are shown; context_ supplies the coroutine
 * scope, resources and dialog host.
 */
class TagIEView(val attr: Int, val book: Book, val context_: BaseActivity2) :
    LinearLayout(context_) {

    val adapter: Adapter = Adapter()
    val dataManager = StaticDataManager.getInstance()

    init {
        orientation = VERTICAL
        // Inflation comes first because initView looks up recycler_view inside the inflated
        // layout.
        LayoutInflater.from(context_).inflate(R.layout.fragment_tag, this, true)
        initView()
        loadData()
        initListener()

    }

    fun initView() {
        val flowMgr = FlexboxLayoutManager(context_)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = flowMgr
        // Enables dragging; the custom callback below replaces the module's callback so the add
        // entry stays fixed.
        adapter.draggableModule.isDragEnabled = true
        val callback = DragAndSwipeCallback2(adapter)
        callback.setDragMoveFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        )
        adapter.draggableModule.itemTouchHelperCallback = callback
        // The ItemTouchHelper is built from the same callback so the movement-flag and onMoved
        // overrides take effect.
        adapter.draggableModule.itemTouchHelper = ItemTouchHelper(callback)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    fun loadData() {
        context_.launch {
            // Filtering runs on Dispatchers.Default, and only the finished list is handed back to
            // the launching coroutine for setNewInstance.
            val list = withContext(Dispatchers.Default) {
                val list = ArrayList<BillTag>()

                for (it in dataManager.tags) {
                    // A tag is kept only when it matches attr, belongs to this book and has
                    // isDelete equal to 0; a tag with isDelete 1 is skipped.
                    if (it.attribute == attr && it.accountBookId == book.localId && it.isDelete == 0) {
                        list.add(it)
                    }
                }

                val result = list.toMutableList()
                // This blank entry is always last and stands for the add button; every later check
                // identifies it by position itemCount - 1.
                val addBillTag = BillTag()
                result.add(addBillTag)
                return@withContext result
            }

            TLog.e("logcat", "list-size:" + list.size)
            adapter.setNewInstance(list)
        }
    }

    fun initListener() {

        // Child clicks are reported only for these two view ids, which the when block below
        // separates.
        adapter.addChildClickViewIds(R.id.tv_tag, R.id.iv_delete)

        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.tv_tag -> {
                    // The last position is the add entry, so a tap there creates a tag instead of
                    // renaming one.
                    if (position == adapter.itemCount - 1) {
                        AppDialog.showInputDialog(context_,
                            "添加标签",
                            "请输入标签",
                            0,
                            "完成",
                            "取消",
                            { holder, _ ->
                                val etInput = holder.getView<EditText>(R.id.et_input)
                                // Caps typed input at the length stored in
                                // R.integer.tag_max_length.
                                val arrays = arrayOfNulls<InputFilter>(1)
                                arrays[0] =
                                    InputFilter.LengthFilter(
                                        context_.resources.getInteger(
                                            R.integer.tag_max_length
                                        )
                                    )
                                etInput.filters = arrays
                            }, _confirmListener = { name, dialog ->
                                val localId = book.localId
                                if (!BillTagDBHelper.isOverUserCount(localId, attr)) {
                                    // Runs only after isOverUserCount reports room for this book
                                    // and attr; a name equal to any name already in the adapter
                                    // list shows a toast and returns false without dismissing the
                                    // dialog.
                                    adapter.data.find { name == it.name }?.let {
                                        toast { "已存在相同名称的标签" }
                                        false
                                    } ?: run {
                                        dialog.dismiss()

                                        //添加标签
                                        val tag = BillTag().apply {
                                            // A new tag gets a fresh uuid as localId and is tied
                                            // to this book and attribute before saving.
                                            this.localId = Common.uuid()
                                            setName(name)
                                            accountBookId = book.localId
                                            attribute = attr
                                        }

                                        UMUtils.onEvent("tag_add", "管理账本")
                                        UMUtils.onEvent("tag_edit", "标签管理")
                                        BillTagDBHelper.save(tag)
                                        true
                                    }


                                } else {
                                    toast { "标签数量已达上限" }
                                    false
                                }


                            })
                    } else {
                        // The current name takes the place of the add dialog's prompt text.
                        val name = item.name
                        AppDialog.showInputDialog(
                            context_,
                            "修改标签",
                            name,
                            0,
                            "完成",
                            "取消",
                            { holder, _ ->
                                val etInput = holder.getView<EditText>(R.id.et_input)
                                val arrays = arrayOfNulls<InputFilter>(1)
                                arrays[0] =
                                    InputFilter.LengthFilter(
                                        context_.resources.getInteger(
                                            R.integer.tag_max_length
                                        )
                                    )
                                etInput.filters = arrays
                            },
                            _confirmListener = { name, dialog ->

                                adapter.data.find { name == it.name }?.let {
                                    // The check also matches the item itself, so confirming the
                                    // unchanged name is rejected like a duplicate.
                                    toast { "已存在相同名称的标签" }
                                    false
                                } ?: run {
                                    dialog.dismiss()

                                    //修改标签名
                                    item.name = name
                                    UMUtils.onEvent("tag_edit", "标签管理")
                                    // The item object in the adapter is changed in place before
                                    // saving, so the list already holds the new name.
                                    BillTagDBHelper.save(item)
                                    true
                                }

                            })
                    }


                }
                R.id.iv_delete -> {
                    // 查询依赖于该标签的账单列表
                    context_.launch {
                        val bills = withDefault {
                            // tagIds is text, so a bill counts as dependent when it contains the
                            // tag's localId as a substring; migrateBills rewrites it with
                            // String.replace.
                            dataManager.bills.filter { item.localId in it.tagIds }
                        }
                        // 如若没有依赖该标签的账单，确认后直接删除
                        if (bills.isEmpty()) {
                            val content = string(R.string.html_delete_category2, item.name + "标签")
                            AppDialog.showMessageDialog(
                                context_,
                                Gravity.BOTTOM,
                                "移除标签",
                                content,
                                "移除",
                                "取消",
                                false
                            ) { delete(item) }
                            // With no dependent bills a plain confirm dialog is enough, and
                            // returning here skips the migration dialog.
                            return@launch
                        }


                        // Bills still reference the tag, so the dialog reports their count and
                        // returns a choice: 1 deletes the tag alone, 2 moves the bills to another
                        // tag first, anything else does nothing.
                        TagDialog.showDeleteTagHasBillDialog(
                            context_,
                            "移除标签", string(
                                R.string.html_delete_parent_category_none_child,
                                item.name,
                                "标签",
                                "标签",
                                bills.size
                            )
                        ) {
                            when (it) {
                                //移除对应标签
                                1 -> delete(item)
                                2 -> migrateBills(item, bills)
                                else -> {
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Only the final position of a drag is stored; intermediate moves are ignored.
        adapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            // Position recorded at drag start, compared with the end position to detect a real
            // move.
            var dragStart = 0
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                dragStart = pos
            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder?,
                from: Int,
                target: RecyclerView.ViewHolder?,
                to: Int
            ) {
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, dragEnd: Int) {
                // A drop back on the start position, or an end position of -1, leaves the stored
                // order untouched.
                if (dragStart == dragEnd) {
                    return
                }
                if (dragEnd == -1) {
                    return
                }
                // Only entries with a non-empty sort are passed to SortHelper.dragEnd, together
                // with both positions, to derive the new sort value.
                val tags = adapter.data.filter { it.sort.isNullOrEmpty().not() }
                val sort = SortHelper.dragEnd(tags, dragStart, dragEnd, false)

                // Only the tag now at dragEnd gets a new sort and is saved; moving from 0 to 3
                // updates just the entry at index 3, not the ones it passed.
                val entity = adapter.data[dragEnd]
                entity.setSort(sort)

                UMUtils.onEvent("tag_edit", "标签管理")
                BillTagDBHelper.save(entity)

            }

        })
    }

    /**
     * Reassigns the given bills from entity to a tag the user picks, then removes entity.
     */
    fun migrateBills(entity: BillTag, bills: List<Bill>) {
        runDelayed(200) {
            TagDialog.showTagDialog(
                context_ as Activity,
                book.localId,
                attr,
                1,
                ArrayList(),
                entity.localId
            ) {
                // The first picked tag replaces the old one in each bill; for example tagIds "a,b"
                // with old localId a and picked c becomes "c,b".
                val tag = it.get(0)
                //将账单中的原标签替换为所选标签
                bills.forEach { bill ->
                    bill.tagIds = bill.tagIds.replace(entity.localId, tag.localId)

                }

                // The old tag is deleted, the bills are stored in one batch, and a tag dispatch
                // flag is sent through StaticDataManager.
                BillTagDBHelper.delete(entity, true)
                BillDBHelper2.batchUpdate(bills)
                StaticDataManager.getInstance()
                    .dispatchData(0.addFlags(Event.FLAG_DISPATCH_TAG))
            }
        }
    }

    fun delete(entity: BillTag) {

        // Deletion runs on Dispatchers.Default; the dispatch carries the delete flag and the
        // removed entity alongside the tag flag, with flags built up from 0.
        context_.launch(Dispatchers.Default) {
            //移除对应标签
            BillTagDBHelper.delete(entity, true)
            StaticDataManager.getInstance().dispatchData(
                0.addFlags(Event.FLAG_DISPATCH_TAG, Event.FLAG_DELETE), entity
            )

        }
    }

    /**
     * Binds every row, including the trailing add entry, which it recognises by position.
     */
    class Adapter :
        BaseQuickAdapter<BillTag, BaseViewHolder>(R.layout.item_tag_drag), DraggableModule {
        override fun convert(holder: BaseViewHolder, item: BillTag) {
            val tagName = holder.getView<TextView>(R.id.tv_tag)
            val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
            // Because holders are recycled, each branch resets the typeface, compound drawable and
            // delete-icon visibility set by the other branch.
            if (holder.adapterPosition == itemCount - 1) {
                tagName.setTypeface(Typeface.DEFAULT_BOLD)
                val drawable =
                    drawable(R.mipmap.ic_capital_add)
                        .tint(SkinManager.colorThemeLight())
                tagName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                tagName.compoundDrawablePadding = 4.dp
                tagName.text = "添加标签"
                ivDelete.invisible(true)
            } else {
                ivDelete.invisible(false)
                tagName.setTypeface(Typeface.DEFAULT)
                tagName.text = item.name

                tagName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            // Skin colours are applied on every bind, whichever branch ran.
            tagName.setTextColor(SkinManager.textLevel1())
            tagName.background.tint(SkinManager.bgLabel())
            ivDelete.background.tint(SkinManager.bgTagDelete())

        }

    }

    class DragAndSwipeCallback2(val adapter: Adapter) :
        DragAndSwipeCallback(adapter.draggableModule) {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Zero movement flags make the add entry impossible to drag.
            if (viewHolder.adapterPosition == adapter.itemCount - 1) {
                return makeMovementFlags(0, 0)
            }
            return super.getMovementFlags(recyclerView, viewHolder)
        }

        override fun onMoved(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            // Skipping the parent's onMoved when the target is the add entry leaves the data
            // unmoved, so nothing is placed after it.
            if (target.adapterPosition == adapter.itemCount - 1) {
                return
            }
            super.onMoved(recyclerView, source, fromPos, target, toPos, x, y)
        }
    }
}
