/*
 * Binds the book-picker dialog, which shows the same books either as a paged grid with a dot
 * indicator or as a draggable list, and switches the current book on tap. invoke wires the views,
 * the adapters and local lambdas that share three things: one holder of the list, a manage-mode
 * flag and the book that was current when the dialog opened. loadData fills that holder from
 * StaticDataManager and refills both adapters; deletion and recovery call it again, while drag
 * reorders change only the holder. The chosen view mode is kept in MMKV, and a dismiss listener
 * dispatches a combined event.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemDragListener
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.book.BookEditActivity
import com.drasatro.duck.feature.book.TBookActivity2
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.feature.dialog.BookSettingRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import kotlin.jvm.internal.Ref

internal class BookChoiceDialogBinder(
    private val context: BaseActivity2
) : Function2<TDialogViewHolder, TDialog, Unit> {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val mStaticDataManager = StaticDataManager.getInstance()
        val origBook = mStaticDataManager.book
        var isSetting = false
        // The list sits in a Ref holder so loadData can swap in a fresh list, and every lambda
        // below reads the new one through element.
        val mBookList = Ref.ObjectRef<MutableList<Book>>().apply { element = ArrayList() }

        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        val flIndicator = holder.getView<RelativeLayout>(R.id.fl_indicator)
        val ivSetting = holder.getView<ImageView>(R.id.iv_setting)
        val tvSetting = holder.getView<TextView>(R.id.tv_setting)
        val gridViewPager = holder.getView<DraggableGridViewPager>(R.id.gridviewpager)

        recyclerView.layoutManager = LinearLayoutManager(context)
        val mRVAdapter = BookSettingRVAdapter()
        recyclerView.adapter = mRVAdapter

        // Six books fit on a page, and this product is the divisor used below to find the original
        // book's page.
        gridViewPager.setRowCount(2)
        gridViewPager.setColCount(3)
        val mGVPAdapter = BookGVPAdapter(context)
        gridViewPager.adapter = mGVPAdapter

        // 指示器
        val mIndicatorV = IndicatorView(context)
        mIndicatorV.run {
            indicatorStyle = 2
            indicatorRadius = 3f
            indicatorRadius = 3f
            indicatorSpacing = 7f
            indicatorColor = SkinManager.point()
            indicatorSelectorColor = SkinManager.colorThemeLight()
            bind(gridViewPager)
            initIndicatorCount(gridViewPager.pageCount)
        }
        flIndicator.addView(mIndicatorV, mIndicatorV.params)

        loadData(mBookList, mStaticDataManager, mRVAdapter, mGVPAdapter, mIndicatorV, gridViewPager)

        // 根据原账本定位
        if (origBook != null) {
            mRVAdapter.selectedBook = origBook
            mGVPAdapter.setSelectedItem(origBook)
            runDelayed(200) {
                // Integer division gives the page. With 6 per page, index 7 lands on page 1. A
                // book missing from the list gives -1 / 6 = 0, the first page.
                gridViewPager.setCurrentPageIndex(
                    mBookList.element.indexOf(origBook) / (gridViewPager.rowCount * gridViewPager.colCount)
                )
            }
        }

        // Toggles manage mode and passes the same flag to both adapters so the grid and the list
        // stay in step. The caption flips between its two labels.
        val setModeFun = {
            isSetting = !isSetting
            ivSetting.isSelected = isSetting
            tvSetting.text = if (isSetting) "完成" else "管理"
            mGVPAdapter.setEditModel(isSetting)
            mRVAdapter.editModel = isSetting
        }

        val checkPageTurn = {
            mIndicatorV.initIndicatorCount(gridViewPager.pageCount)
        }

        // In manage mode a tap opens the book editor. Otherwise a tap on a different book makes it
        // current through the manager and closes the dialog. A tap on the book that was current at
        // opening does nothing.
        val itemClick = { position: Int ->
            val book = mGVPAdapter.getItem(position)
            if (isSetting) {
                BookEditActivity.start(context, book, false, false)
            } else {
                if (book != origBook) {
                    mGVPAdapter.setSelectedItem(book)
                    mStaticDataManager.changeBook(book)
                    dialog.dismiss()
                }
            }
        }

        // Only enters manage mode and never leaves it. It returns true to report the long press as
        // handled.
        val longClickFun = { view: View ->
            if (!isSetting) {
                view.isSelected = true
                setModeFun()
            }
            true
        }

        // The list adapter is only notified, while the grid is cleared and refilled from the
        // holder's current order.
        val notifyAdapter = {
            mRVAdapter.notifyDataSetChanged()
            mGVPAdapter.clear()
            mGVPAdapter.addAll(mBookList.element)
        }

        // position indexes the holder list, which loadData also gave to the list adapter. The book
        // is marked deleted, the manager reloads its books, and loadData rebuilds both views
        // before the indicator is recounted for the possibly smaller page count.
        val deleteFun = { position: Int ->
            val book = mBookList.element[position]
            BookDBHelper.markDelete(book)
            mStaticDataManager.reloadBooks()
            loadData(mBookList, mStaticDataManager, mRVAdapter, mGVPAdapter, mIndicatorV, gridViewPager)
            checkPageTurn()
        }

        // Moves one book inside the holder list. Moving from 0 to 2 on [A, B, C, D] removes A to
        // give [B, C, D], then reinserts it at 2 to give [B, C, A, D].
        val dragFun = { from: Int, to: Int ->
            mBookList.element.apply {
                add(to, removeAt(from))
            }

            notifyAdapter()
        }

        holder.setOnClickListener(R.id.view_setting) { setModeFun() }

        // Toggles between the grid with its indicator and the plain list, and saves the choice so
        // the next opening starts in the same mode.
        holder.setOnClickListener(R.id.iv_book_type) {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                gridViewPager.visibility = View.GONE
                flIndicator.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            } else {
                gridViewPager.visibility = View.VISIBLE
                flIndicator.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
            MMKVUtil.put("book_choice_list", it.isSelected)
        }

        // To restore list mode the button is first forced unselected, so performClick runs the
        // toggle above and flips it to selected with the list shown.
        if (MMKVUtil.get("book_choice_list", false)) {
            val ivBookType = holder.getView<View>(R.id.iv_book_type)
            ivBookType.isSelected = false
            ivBookType.performClick()
        }

        // The add, delete and book-dispatch flags are combined into a single value passed to
        // dispatchData whenever the dialog is dismissed.
        dialog.setDismissListener {
            mStaticDataManager.dispatchData(addFlags(0, Event.FLAG_ADD, Event.FLAG_DELETE, Event.FLAG_DISPATCH_BOOK))
        }

        holder.setOnClickListener(R.id.view_close) { dialog.dismiss() }

        holder.setOnClickListener(R.id.view_add) {
            TBookActivity2.start(context)
            dialog.dismiss()
        }

        // Opens the recycle bin; a recovery reloads from the manager, discarding any drag order
        // that was not stored there.
        holder.setOnClickListener(R.id.tv_recover, R.id.iv_recover, listener = bookResumeClick(holder, context, mBookList, mStaticDataManager, mRVAdapter, mGVPAdapter, mIndicatorV, gridViewPager))

        gridViewPager.setOnRearrangeListener { oldIndex, newIndex ->
            dragFun(oldIndex, newIndex)
        }

        gridViewPager.setOnItemLongClickListener { _, view, _, _ ->
            longClickFun(view)
        }

        gridViewPager.setOnItemClickListener { _, _, index, _ ->
            itemClick(index)
        }

        mRVAdapter.run {
            // Registering the delete icon as a child click view routes taps on it to deleteFun
            // with that row's position.
            addChildClickViewIds(R.id.iv_delete)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_delete) {
                    deleteFun(position)
                }
            }
        }

        // On the list, starting a drag enters manage mode just like a long press. Each move step
        // is applied to the shared list by the drag module, and the grid is refilled from it.
        mRVAdapter.run {
            draggableModule.isDragEnabled = true
            draggableModule.setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    longClickFun(viewHolder.itemView)
                }

                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder,
                    from: Int,
                    target: RecyclerView.ViewHolder,
                    to: Int
                ) {
                    mGVPAdapter.clear()
                    mGVPAdapter.addAll(mBookList.element)
                }

                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                }
            })
        }
    }
}

/**
 * Replaces the holder's list with a new mutable copy of the manager's books, which drops any
 * reordering the manager does not hold. It then hands that list to the list adapter, refills the
 * grid and recounts the indicator pages from the grid.
 */
internal fun loadData(
    mBookList: Ref.ObjectRef<MutableList<Book>>,
    mStaticDataManager: StaticDataManager,
    mRVAdapter: BookSettingRVAdapter,
    mGVPAdapter: BookGVPAdapter,
    mIndicatorV: IndicatorView,
    mGVP: DraggableGridViewPager
) {
    mBookList.element = mStaticDataManager.books.toMutableList()
    mRVAdapter.setNewInstance(mBookList.element)
    mGVPAdapter.clear()
    mGVPAdapter.addAll(mBookList.element)
    mIndicatorV.initIndicatorCount(mGVP.pageCount)
}
