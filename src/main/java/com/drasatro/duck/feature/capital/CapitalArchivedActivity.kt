/*
 * Lists hidden capital accounts of one type, or hidden debts when type is 5, and lets an item
 * dropped onto the drag view leave the archive. loadData takes accounts from StaticDataManager:
 * either all capitals or the current book's list, chosen by from_total. A drop clears the hide
 * flag, marks the account for saving and dispatches the capital flag, which onEvent watches for to
 * reload. Tapping an item opens a debt or capital detail screen.
 */
package com.drasatro.duck.feature.capital

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalType
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.capital.detail.DebtDetailActivity2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isDebt
import com.drasatro.duck.widget.CapitalDragShowView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * * des：已归档资产 和 已结清负债 展示列表
 */
class CapitalArchivedActivity : BaseActivity2() {

    val adapter by lazy { CapitalRVAdapter() }
    val dataManager = StaticDataManager.getInstance()
    // type 5 stands for the debt list
    val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Picks the source in loadData: all capitals when true, otherwise the current book's list. It
     * is also forwarded to the detail screens and analytics.
     */
    val fromTotal by lazy { intent.getBooleanExtra("from_total", false) }

    override fun getLayoutId(): Int {
        return R.layout.activity_capital_archived_list
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initView() {
        findViewById<CapitalDragShowView>(R.id.capital_drag_show_view).isDebt = type == 5
        findViewById<CapitalDragShowView>(R.id.capital_drag_show_view).bindAdapter(adapter)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The title uses the same type 5 check as the drag view to show settled or archived
        // wording.
        findViewById<TextView>(R.id.tv_title).text = if (type == 5) "已结清" else "已归档"
        UMUtils.onEvent("assets_archived_view", UMUtils.getCapitalType(type))
        // The footer only adds bottom spacing. It is inflated with the RecyclerView as parent but
        // not attached, so the adapter owns it.
        adapter.addFooterView(
            LayoutInflater.from(this).inflate(
                R.layout.item_footer_space_bottom_120dp,
                findViewById<RecyclerView>(R.id.recycler_view), false
            )
        )
    }

    override fun initListener() {
        // Un-archives the dropped account by setting isHide to 0 and marking it for update. It
        // then dispatches FLAG_DISPATCH_CAPITAL, the flag onEvent checks before reloading.
        findViewById<CapitalDragShowView>(R.id.capital_drag_show_view).dragInListener = { capital: CapitalAccount ->
            UMUtils.onEvent("assets_archived_remove", UMUtils.getCapitalType(capital))
            capital.isHide = 0
            CapitalDBHelper.markUpdate(capital)
            StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_CAPITAL)
        }

        adapter.setOnItemClickListener { _, view, position ->
            val capitalAccount = adapter.getItem(position)
            UMUtils.onEvent("assets_account", UMUtils.getIsFromAllCapitalValue(fromTotal))
            // With no book loaded, a tap opens nothing. Otherwise debts go to DebtDetailActivity2
            // and every other type goes to CapitalDetailActivity.
            dataManager.book?.let {
                if (CapitalType.isDebt(capitalAccount.type)) {
                    DebtDetailActivity2.start(this@CapitalArchivedActivity,capitalAccount,fromTotal)
                } else {
                    CapitalDetailActivity.start(this@CapitalArchivedActivity,capitalAccount,fromTotal)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // Reloads only when the capital flag is among the event's flags, and ignores other
                // main-data dispatches.
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_CAPITAL)) {
                    loadData()
                }
            }
        }
    }

    override fun loadData() {
        launch {
            // Filtering runs on Dispatchers.Default. The adapter update after withContext resumes
            // in the launching context.
            val data = withContext(Dispatchers.Default) {
                // Keeps accounts with isHide == 1 whose type equals type, or any debt when type is
                // 5. For example, type 5 keeps every hidden debt whatever its own type value.
                if (fromTotal) {
                    dataManager.capitals.filter {
                        ((if (type == 5) it.isDebt() else it.type == type)
                                && it.isHide == 1)
                    }.toMutableList()
                } else {
                    // With no book, or a null list from getCapitalList, data falls back to an
                    // empty list.
                    dataManager.book?.let { book ->
                        book.getCapitalList(false)?.filter {
                            ((if (type == 5) it.isDebt() else it.type == type)
                                    && it.isHide == 1)
                        }?.toMutableList()
                    } ?: mutableListOf()
                }
            }
            // An empty result closes the screen, for example when a reload after dragging out the
            // last archived account finds none.
            if (data.isEmpty()) {
                finish()
            } else {
                adapter.setNewInstance(data)
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: Int, fromTotal: Boolean) {
            // Both extras are read lazily by type and fromTotal, which default to 0 and false if
            // missing.
            val intent = Intent(context, CapitalArchivedActivity::class.java).apply {
                putExtra("type", type)
                putExtra("from_total", fromTotal)
            }
            context.startActivity(intent)
        }
    }
}
