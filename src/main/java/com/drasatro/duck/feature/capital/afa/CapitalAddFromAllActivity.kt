/*
 * Lets the user pick more capital accounts to bind to a book, from every account that is not
 * hidden. loadData groups those accounts by type into a list, with a select-all header; it also
 * shows the book's bound accounts as icons in a paged grid with a page indicator. Each tap or
 * select-all toggle keeps the list adapter's selectList and the icon grid in step, then refreshes
 * the header text, the grid height and the page. Saving rebinds the book's accounts plus the
 * selection on a background dispatcher, then closes the screen.
 */
package com.drasatro.duck.feature.capital.afa

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalType2
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.getOnePageCount
import com.drasatro.duck.util.ext.filterNotHide
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.widget.IndicatorView

import kotlinx.android.synthetic.main.activity_from_all_in.*
import kotlinx.coroutines.launch

class CapitalAddFromAllActivity : BaseActivity2() {
    companion object {
        @JvmStatic
        fun start(context: Context, book: Book) {
            val i = Intent(context, CapitalAddFromAllActivity::class.java)
            i.putExtra("book", book)
            // The source label depends on whether the caller is the bill editor; save sends it
            // with the success analytics event.
            i.putExtra("um_from", if (context is BillEditActivity2) "记账" else "账本资产")
            context.startActivity(i)
        }
    }

    lateinit var header: View
    lateinit var tvSelectAll: TextView

    val dataManager = StaticDataManager.getInstance()
    val adapter by lazy { CapitalFromAllRVAdapter() }

    val umFrom by lazy { intent.getStringExtra("um_from") }

    /**
     * canList holds accounts not yet bound to the book, so only these can be selected; originList
     * holds the accounts already bound.
     */
    var canList = mutableListOf<CapitalAccount>()
    var originList = mutableListOf<CapitalAccount>()

    lateinit var iconAdapter: CapitalIconGVPAdapter

    val indicatorView by lazy {
        IndicatorView(this).setIndicatorStyle(2)
                .setIndicatorRadius(2.75F).setIndicatorRadius(2.75F).setIndicatorSpacing(6.67F)
                .setIndicatorColor(SkinManager.point()).setIndicatorSelectorColor(SkinManager.colorThemeLight())
    }

    var book: Book? = null

    override fun getLayoutId() = R.layout.activity_from_all_in

    override fun initView() {
        book = intent.getParcelableExtra("book")
        view_pager.setColCount(6)
        view_pager.setRowCount(2)
        iconAdapter = CapitalIconGVPAdapter(this)
        view_pager.setAdapter(iconAdapter)
        indicatorView.bind(view_pager)
        indicator.addView(indicatorView, indicatorView.params)

        // The header holds the select-all toggle; tvSelectAll is read by the click listener and by
        // reloadSelectAllText.
        header = LayoutInflater.from(this).inflate(R.layout.item_header_selected_all, null,false)
        tvSelectAll = header.findViewById(R.id.tv_select_all)
        adapter.addHeaderView(header)
    }

    override fun loadData() {
        recycler_view.adapter = adapter
        tv_book_name.text = book?.name + "账户"
        launch {
            //分组分页显示全部
            val data = mutableListOf<MultiItemEntity>()
            val originIds = withDefault {
                originList = book.getCapitalList().toMutableList()
                // Joined into one string and handed to the adapter; the item click handler checks
                // localIds against it to block already-bound accounts.
                val originIds = originList.joinToString { it.localId }
                val list = mutableListOf<CapitalAccount>()
                //所有显示的数据
                val capitalList = dataManager.capitals
                // Types 5 and 6 share one group, so for types 1, 5, 6, 2 the list gets type
                // headers 1, 5, 2, each followed by its accounts.
                capitalList.filterNotHide().groupBy { if (it.type == 5 || it.type == 6) 5 else it.type }.forEach {
                    data.add(CapitalType2(it.key))
                    data.addAll(it.value)
                    list.addAll(it.value)
                }
                // Every shown account minus those already bound; for example, 10 shown with 3
                // bound leaves 7 selectable.
                canList = list.subtract(originList).toMutableList()
                originIds
            }
            adapter.originIds = originIds
            adapter.setNewInstance(data)
            iconAdapter.setNewInstance(originList)
            indicatorView.initIndicatorCount(view_pager.pageCount)
            adjustGridViewPagerHeight()
            reloadSelectAllText()
        }
    }

    override fun initListener() {
        tvSelectAll.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                // Only accounts not already selected are added to the grid, so selecting all after
                // picking some does not add duplicate icons.
                val list = canList.subtract(adapter.selectList)
                adapter.selectList = ArrayList(canList)
                iconAdapter.addAll(list)
            } else {
                adapter.selectList.clear()
                // Deselecting resets the grid to a copy of the bound accounts, which drops every
                // icon that was added.
                iconAdapter.setNewInstance(ArrayList(originList))
            }
            adapter.notifyDataSetChanged()
            reloadSelectAllText()
            adjustGridViewPagerHeight()
            if (it.isSelected) scrollToEndPage() else checkToPageTurn()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item.itemType == 2) {
                val capital = item as CapitalAccount
                // Taps on already-bound accounts are ignored; other accounts toggle in and out of
                // both the selection and the grid.
                if (!adapter.originIds.contains(capital.localId)) {
                    val contains = adapter.selectList.contains(capital)
                    if (contains) {
                        adapter.selectList.remove(capital)
                        iconAdapter.remove(capital)
                    } else {
                        adapter.selectList.add(capital)
                        iconAdapter.add(capital)
                    }
                    adapter.notifyDataSetChanged()
                    reloadSelectAllText()
                    adjustGridViewPagerHeight()
                    // An added icon goes to the end, so the view moves to the last page; after a
                    // removal the page is checked first.
                    if (contains) checkToPageTurn() else scrollToEndPage()
                }
            }
        }

        tv_save.setOnFastClickListener {
            // With nothing selected, save only closes the screen.
            if (adapter.selectList.size > 0) {
                launch {
                    withDefault {
                        val list = mutableListOf<CapitalAccount>().apply {
                            // The new binding list is the book's current accounts followed by the
                            // selection, and reBind writes them together.
                            addAll(book.getCapitalList(false))
                            addAll(adapter.selectList)
                        }
                        CapitalBindBookDBHelper2.reBind(book!!, list)
                        UMUtils.onEvent("assets_add_success",umFrom)
                        UMUtils.onEvent("assets_add_account_count",adapter.selectList.size.toString())
                        StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_BIND)
                    }
                    // Runs after the background block returns, so the screen closes only once the
                    // bind and the dispatch are done.
                    finish()
                }
            } else finish()
        }
    }

    fun reloadSelectAllText() {
        TLog.e("logcat", "can-size:" + canList.size + " -- " + adapter.selectList.size)
        // Equal sizes mean everything selectable is selected, for example 7 of 7; with 0
        // selectable and 0 selected the toggle also shows as selected.
        if (canList.size == adapter.selectList.size) {
            tvSelectAll.isSelected = true
            tvSelectAll.text = "取消全选"
        } else {
            tvSelectAll.isSelected = false
            tvSelectAll.text = "全选"
        }
    }

    //GridView高度比例：两行约104:322.67，一行约52:322.67
    fun adjustGridViewPagerHeight() {
        (view_pager.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            tv_none.invisible(iconAdapter.count > 0)
            // The grid has 6 columns, so up to 6 icons use one row and 7 or more use two rows with
            // twice the height ratio.
            val (ratio, rowCount) = if (iconAdapter.count > 6) {
                Pair("w,104:322.67", 2)
            } else {
                Pair("w,52:322.67", 1)
            }
            dimensionRatio = ratio
            view_pager.setRowCount(rowCount)
            // Changing the row count changes how many pages there are, so the indicator is
            // recounted afterwards.
            indicatorView.initIndicatorCount(view_pager.pageCount)
        }
    }

    private fun scrollToEndPage() {
        runDelayed(50) {
            // Moves to the last index, pageCount - 1, so with 3 pages it scrolls to page 2, after
            // a 50 ms delay.
            view_pager.setCurrentItem(view_pager.pageCount - 1, true)
        }
    }

    fun checkToPageTurn() {
        // Scrolls only when the icons fill at least every current page; for example, if one page
        // holds 12, 2 pages and 24 icons trigger it.
        if (view_pager.pageCount * getOnePageCount(view_pager) <= iconAdapter.count) {
            scrollToEndPage()
        }
    }
}
