/*
 * Shows the cycle bills in a pull-to-refresh list that can be narrowed to one account book, and
 * lets the user create, open or switch bills on and off. On load it first renders the list cached
 * under a key passed through appendGuid, then calls requestList to fetch from the server.
 * requestList uploads the bills' attachments, filters them through processData, and rewrites the
 * cache through notifyCache. allData holds the unfiltered list, while the adapter holds the
 * filtered list that gets cached. An event-bus refresh, a swipe, and turning a bill on all lead
 * back to requestList.
 */
package com.drasatro.duck.feature.cycle

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.CycleBillRVAdapter
import com.drasatro.duck.feature.dialog.dialogs.CycleBillDialog
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpCycleBill
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncEnclosure
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.context
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_cycle_bill.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CycleBillActivity : BaseActivity2() {

    /**
     * Created in initView and later shown or hidden by refreshFooter, so it must not be touched
     * before initView runs.
     */
    lateinit var footer: View
    val adapter = CycleBillRVAdapter()
    /**
     * Unfiltered bills from the cache or the last successful request; processData derives the
     * adapter contents from it.
     */
    var allData: MutableList<CycleBill> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_cycle_bill
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initView() {
        swipe_refresh_layout.setColorSchemeColors(color(R.color.base_color))

        // Inflated with no parent, unlike the spacer footer below, and hidden until refreshFooter
        // decides otherwise.
        footer = LayoutInflater.from(context).inflate(R.layout.item_footer_cycle_bill, null, false)
        footer.gone(true)
        adapter.addFooterView(footer)
        adapter.addFooterView(
                LayoutInflater.from(context).inflate(R.layout.item_footer_space_bottom_120dp, recycler_view, false)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_CYCLE) {
            requestList()
        }
    }

    /**
     * Attaches the adapter and keeps the list invisible until there is data, so an empty cache
     * never shows a blank list.
     */
    override fun loadData() {
        recycler_view.adapter = adapter
        recycler_view.invisible(true)

        // 显示缓存
        val cache = Gson().fromJson<List<CycleBill>>(MMKVUtil.get(appendGuid("cycle_bill_list_cache"), ""),
                object : TypeToken<List<CycleBill>>() {}.type)
        // The parsed cache may be null when nothing was stored, in which case the list waits for
        // the network result.
        if (cache != null) {
            if (cache.isNotEmpty()) {
                recycler_view.invisible(false)
            }
            // The cached list is treated like fresh data, so the same book and attribute filters
            // apply before it is shown.
            allData = cache.toMutableList()
            adapter.setNewInstance(processData())
        }

        requestList()
    }

    /**
     * Runs in the activity's coroutine scope. On any exception it only shows a toast and keeps the
     * previous allData and adapter contents, but the refresh spinner is cleared on both paths.
     */
    fun requestList() {
        launch {
            try {
                swipe_refresh_layout.isRefreshing = true
                allData = HttpCycleBill.requestCycleBillList().result.toMutableList()

                // 上传周期账中的附件信息
                SyncEnclosure.suspendUploadCycleBillEnclosures(allData)

                adapter.setNewInstance(processData())
                // Each empty-state view is hidden when the filtered list has items and shown when
                // it is empty.
                iv_empty.gone(!adapter.data.isEmpty())
                tv_empty.gone(adapter.data.isNotEmpty())
                notifyCache()
            } catch (e: Exception) {
                toast(e)
            }
            swipe_refresh_layout.isRefreshing = false
        }
    }

    /**
     * Builds a new list from allData and never changes allData. For example, with book A selected,
     * a bill from book B is dropped. So is a bill whose book lookup returns null, and a bill with
     * attribute 3 while isOpenCapital is false.
     */
    fun processData(): MutableList<CycleBill> {
        val result = arrayListOf<CycleBill>()
        for (cb in allData) {
            // 账本筛选
            if (adapter.selectedBook != null && cb.accountBookId != adapter.selectedBook?.localId) {
                continue
            }

            // 排除账本不存在的情况
            BookDBHelper.queryByIdFilterDelete(cb.accountBookId) ?: continue

            // 排除关闭开源记账的时候，不显示开源记账的周期账
            if (cb.attribute == 3 && !UserHelper.getInstance().isOpenCapital()) {
                continue
            }

            result.add(cb)
        }
        return result.toMutableList()
    }

    fun notifyCache() {
        // Stores the filtered adapter data, not allData, so a later cache load only contains bills
        // that passed the filters at that time.
        MMKVUtil.put(appendGuid("cycle_bill_list_cache"), Gson().toJson(adapter.data))
        refreshFooter()
    }

    fun refreshFooter() {
        recycler_view.invisible(adapter.data.isEmpty())
        // Passes the first bill with isServerClose equal to 1, or null if there is none, to gone
        // to decide the footer's visibility.
        footer.gone(adapter.data.find { it.isServerClose == 1 })
    }

    override fun initListener() {
        swipe_refresh_layout.setOnRefreshListener {
            requestList()
        }

        iv_float_button.setOnClickListener {
            UMUtils.onEvent("cycle_create", UMUtils.getIsVIPValue())

            // Non-VIP users are sent to the intro screen, and nothing else happens.
            if (!VIPHelper.isVIP()) {
                VIPIntroSingleActivity.start(this, 19)
                return@setOnClickListener
            }

            val book = StaticDataManager.getInstance().book
            if (book == null) {
                toast { "请先创建一个账本" }
                return@setOnClickListener
            }
            // Creation is refused when the current book has no categories of type 1.
            if (CategoryDBHelper.queryCategoryCount(book.localId, 1) == 0L) {
                toast { "该账本中无分类" }
                return@setOnClickListener
            }

            CycleBillEditActivity.start(this)
        }

        tv_book_name.setOnClickListener {
            UMUtils.onEvent("cycle_book")
            // A null choice means all books. The callback only checks adapter.data for matching
            // bills to toggle the empty views and does not call processData again.
            CycleBillDialog.showBookChoiceDialog(this, adapter.selectedBook) {
                if (it == null) {
                    tv_book_name.text = "全部账本"
                } else {
                    tv_book_name.text = it.name
                }

                // 刷新列表
                adapter.selectedBook = it

                // 锁定符合当前选择的账本的周期账，数量是不是为空
                var empty = true
                for (cb in adapter.data) {
                    if (it != null && cb.accountBookId != it.localId) {
                        continue
                    }
                    empty = false
                }
                recycler_view.invisible(empty)
                // Reads the visibility that the previous line just set, so these two lines must
                // stay in this order.
                iv_empty.gone(recycler_view.visibility == View.VISIBLE)
                tv_empty.gone(recycler_view.visibility == View.VISIBLE)
            }
        }

        adapter.addChildClickViewIds(R.id.panel_cycle, R.id.root_view)
        adapter.setOnItemChildClickListener { _, view, position ->
            val bill = adapter.getItem(position)
            when (view.id) {
                R.id.root_view -> {
                    CycleBillDetailActivity.start(this, bill)
                }
                R.id.panel_cycle -> {
                    // 是否是Pro用户
                    if (!VIPHelper.isVIP()) {
                        VIPIntroSingleActivity.start(this, 19)
                        return@setOnItemChildClickListener
                    }
                    // 同步到后台
                    launch {
                        try {
                            showLoadingDialog()
                            // 是否打开
                            bill.isOpen = if (bill.isOpen == 1) 0 else 1
                            if (bill.isOpen == 1) {
                                // 打开周期账等于重启，给服务器标注开启日期
                                bill.openDate = curUTCTime()
                                bill.isServerClose = 0
                            }
                            HttpCycleBill.updateCycleBill(bill)
                            UMUtils.onEvent(if (bill.isOpen == 1) "cycle_bill_on" else "cycle_bill_off")
                            adapter.notifyDataSetChanged()
                            notifyCache()

                            // 打开周期账等于重启，在开启的同时，就执行一次
                            if (bill.isOpen == 1) {
                                // Reloads the list after a bill is turned on.
                                requestList()
                            }

                        } catch (e: Exception) {
                            toast(e)
                            // Flips isOpen back if the update or a later step throws. openDate and
                            // isServerClose keep the values set above.
                            bill.isOpen = if (bill.isOpen == 1) 0 else 1
                        }
                        dismissLoadingDialog()
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CycleBillActivity::class.java))
        }
    }
}
