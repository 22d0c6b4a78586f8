/*
 * Shows two reminder lists on one RecyclerView: bill reminders kept as a JSON array in MMKV, and
 * repayment reminders stored on capital accounts' credit or debt records. Each adapter has its own
 * copy of a two-tab header, and tapping the inactive tab swaps which adapter the RecyclerView
 * shows. refresh loads both lists in a coroutine and then decides whether the bill list keeps its
 * header and its add footer. It runs after loadData and whenever a TYPE_REFRESH_REMIND event
 * arrives. Switching a reminder on or off updates its stored copy and adds or removes its calendar
 * entry through CalendarManager.
 */
package com.drasatro.duck.feature.user.remind

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.helper.RemindHelper
import com.drasatro.duck.helper.TBankDBHelper
import com.drasatro.duck.helper.TIconDBHelper
import com.drasatro.duck.module.calendar.CalendarManager
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.widget.SwitchDuck
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RemindActivity : BaseActivity2() {
    val adapter = Adapter()

    val adapterRepay = RepayAdapter()

    /**
     * Holds the bill tab from the repay adapter's header, the only place the bill tab is
     * clickable, since on the bill list that tab is already active.
     */
    lateinit var tvToggleBillRemind: TextView

    /**
     * Holds the repay tab from the bill adapter's header; the two toggles are deliberately taken
     * from opposite headers.
     */
    lateinit var tvToggleRepayRemind: TextView

    /**
     * Add-reminder footer of the bill list; refresh hides it once the list reaches five items.
     */
    lateinit var footerAdd: View

    lateinit var viewAdd: View

    /**
     * Kept so refresh can re-add the bill header after removing it while no repayment reminders
     * exist.
     */
    private lateinit var headerBill: View

    /**
     * Builds both headers with the same layout, marking a different tab as selected and bold in
     * each, so the visible header always matches the adapter in use.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Inflated with no parent because BaseQuickAdapter attaches it as a footer; only its panel
        // child receives the click.
        footerAdd = LayoutInflater.from(this@RemindActivity).inflate(R.layout.item_footer_add_remind, null, false).also {
            viewAdd = it.findViewById(R.id.panel)
        }
        adapter.apply {
            addHeaderView(LayoutInflater.from(this@RemindActivity).inflate(R.layout.item_header_trend_toggle, null, false).also {
                headerBill = it
                it.findViewById<TextView>(R.id.tv_by_date).apply {
                    text = "记账提醒"
                    isSelected = true
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(SkinManager.color_selector_999999_333333())
                }
                it.findViewById<TextView>(R.id.tv_by_price).apply {
                    tvToggleRepayRemind = this
                    text = "还款提醒"
                }
            })
        }
        adapterRepay.apply {
            addHeaderView(LayoutInflater.from(this@RemindActivity).inflate(R.layout.item_header_trend_toggle, null, false).also {
                it.findViewById<TextView>(R.id.tv_by_date).apply {
                    tvToggleBillRemind = this
                    text = "记账提醒"
                }
                it.findViewById<TextView>(R.id.tv_by_price).apply {
                    isSelected = true
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(SkinManager.color_selector_999999_333333())
                    text = "还款提醒"
                }
            })
        }
        adapter.addFooterView(footerAdd)
        // The repay list gets spacing at the bottom instead of an add button; inflating against
        // the RecyclerView without attaching gives the view matching layout params.
        adapterRepay.addFooterView(
            LayoutInflater.from(this).inflate(
                R.layout.item_footer_space_bottom,
                this.findViewById<RecyclerView>(R.id.recycler_view),
                false
            )
        )
    }

    /**
     * The lateinit views used here are assigned in initView, so initView must run before this.
     */
    override fun initListener() {
        tvToggleBillRemind.setOnClickListener {
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        }
        tvToggleRepayRemind.setOnClickListener {
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapterRepay
            UMUtils.onEvent("remind_repay")
        }
        viewAdd.setOnClickListener {
            UMUtils.onEvent("remind_create", UMUtils.getIsVIPValue())
            RemindEditActivity.start(this@RemindActivity)
        }
        adapter.addChildClickViewIds(R.id.panel, R.id.switch_remind)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as Remind
            when (view.id) {
                R.id.panel -> {
                    RemindEditActivity.start(this@RemindActivity, data)
                }
                R.id.switch_remind -> {
                    // Flips the flag in memory and rebinds the row, so convert sets the switch
                    // from the new value.
                    data.isOpen = !data.isOpen
                    adapter.notifyItemChanged(position)
                }
            }
        }
        adapterRepay.addChildClickViewIds(R.id.panel)
        adapterRepay.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as CapitalAccount
            if (view.id == R.id.panel) {
                // A debt's reminder is preferred when an account has both a debt and a credit
                // record; null means no reminder is set yet.
                val advRemind = when {
                    data.debt != null -> {
                        data.debt!!.remind
                    }
                    data.credit != null -> {
                        data.credit!!.remind
                    }
                    else -> null
                }

                // The account name is passed only when no reminder exists yet; the callback
                // receives the edited reminder, which may be null.
                RemindAdvEditActivity.start(this, if (advRemind == null) data.name else null, false, advRemind) {
                    // Persists first, then mirrors the change into the in-memory account so the
                    // rebind below shows it, then syncs the calendar: an open reminder updates the
                    // entry, while a null or closed one deletes it by localId.
                    CapitalAccountDBHelper.updateRemind(data, it)
                    if (data.debt != null) {
                        data.debt!!.remind = it
                    } else if (data.credit != null) {
                        data.credit!!.remind = it
                    }
                    adapterRepay.setData(position, data)
                    if (it != null && it.isOpen) {
                        CalendarManager.update(data)
                    } else {
                        CalendarManager.delete(data.localId)
                    }
                }
            }
        }
    }

    /**
     * Runs in the activity's coroutine scope and replaces both adapters' data with fresh queries;
     * the repay list is loaded first because the bill header depends on its size.
     */
    fun refresh() {
        launch {
            adapter.setNewInstance(RemindHelper.queryRemindList().toMutableList())
            adapterRepay.setNewInstance(RemindHelper.queryRepayRemindList().toMutableList())
            // With no repayment reminders the toggle header is removed, so the bill list shows
            // without tabs; it is added back once repayment reminders exist.
            if (adapterRepay.data.size == 0) adapter.removeAllHeaderView()
            else if (!adapter.hasHeaderLayout()) adapter.addHeaderView(headerBill)

            // With 4 bill reminders the add footer stays visible; at 5 or more it is hidden.
            adapter.data.size.apply {
                footerAdd.gone(this >= 5)
            }
        }
    }

    /**
     * Delivered on the main thread, so refresh may touch the adapters directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_REMIND) {
            refresh()
        }
    }

    override fun loadData() {
        // Create the default bill reminder once per user
        if (!MMKVUtil.get("remind_default_create".appendGuid(), false)) {
            val key = "remind_list_json_cache".appendGuid()
            // The default repeats on cycle 1 at 12:00 and starts switched off, so it creates no
            // calendar entry.
            val remind = Remind().apply {
                this.cycle = 1
                this.hour = 12
                this.slogan = "鸭鸭相信，只要记下花掉的钱，就没白花~"
                this.isOpen = false
            }
            val json = MMKVUtil.get(key, "")
            val list = mutableListOf<Remind>()
            // If parsing fails, the exception is logged and the list keeps only the elements read
            // before the failure; the default is then appended and the result overwrites the
            // cache.
            try {
                val gson = Gson()
                val arr = JsonParser().parse(json).asJsonArray
                for (element in arr) {
                    list.add(gson.fromJson(element, Remind::class.java))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            list.add(remind)
            MMKVUtil.put(key, Gson().toJson(list))
            // The flag is set only after the list is written, so the default is created at most
            // once per user.
            MMKVUtil.put("remind_default_create".appendGuid(), true)
        }
        // Runs on every load, whether or not the default was just created.
        refresh()
    }

    override fun getLayoutId() = R.layout.activity_remind

    override fun isRegisterEventBus() = true

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, RemindActivity::class.java))
        }
    }

    class Adapter : BaseQuickAdapter<Remind, BaseViewHolder>(R.layout.item_remind_bill) {

        /**
         * Shows the slogan and a line made of the cycle text followed by the zero-padded hour and
         * minute.
         */
        override fun convert(holder: BaseViewHolder, item: Remind) {
            holder.apply {
                setText(R.id.tv_slogan, item.slogan)
                setText(R.id.tv_cycle, "${CycleCalcHelper.getCycleString(item)} ${lpad(item.hour)}:${lpad(item.minute)}")
                val switch = getView<SwitchDuck>(R.id.switch_remind)
                switch.isChecked = item.isOpen
                // The listener is replaced on every bind, so a recycled row always acts on the
                // item it currently shows.
                getView<View>(R.id.view_switch).setOnClickListener {
                    switch.isChecked = !switch.isChecked
                    item.isOpen = switch.isChecked

                    UMUtils.onEvent("remind_switch", UMUtils.getSwitch(item.isOpen))

                    if (item.isOpen) {
                        CalendarManager.add(item)
                    } else {
                        CalendarManager.delete(item.localId)
                    }

                    // Replace the stored copy of this reminder in the cached list
                    val key = "remind_list_json_cache".appendGuid()
                    val json = MMKVUtil.get(key, "")
                    val list = mutableListOf<Remind>()
                    try {
                        val gson = Gson()
                        val arr = JsonParser().parse(json).asJsonArray
                        for (element in arr) {
                            list.add(gson.fromJson(element, Remind::class.java))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val index = list.indexOf(item)
                    if (index != -1) {
                        list.removeAt(index)
                        list.add(index, item)
                    }
                    MMKVUtil.put(key, Gson().toJson(list))
                }
            }
        }
    }

    class RepayAdapter : BaseQuickAdapter<CapitalAccount, BaseViewHolder>(R.layout.item_remind_repay) {

        /**
         * Binds one capital account: its name, a due date, and either the reminder's cycle, slogan
         * and switch or a prompt to set a reminder.
         */
        override fun convert(holder: BaseViewHolder, item: CapitalAccount) {
            (holder.itemView.context as BaseActivity2).loadChildSkin(holder.itemView)
            val tvName = holder.getView<TextView>(R.id.tv_name)
            val tvDate = holder.getView<TextView>(R.id.tv_date)
            val groupRemind = holder.getView<Group>(R.id.group_remind)
            val tvSetRemid = holder.getView<TextView>(R.id.tv_set_remind)
            val tvCycle = holder.getView<TextView>(R.id.tv_cycle)
            val tvSlogan = holder.getView<TextView>(R.id.tv_slogan)
            val switch = holder.getView<SwitchDuck>(R.id.switch_toggle)
            tvDate.background.tint(SkinManager.textLevel8())

            tvName.text = item.name

            // The pair is reminder plus whether it comes from the credit record; credit is checked
            // first here, and null means the account has neither record.
            val remindAndIsCredit = when {
                item.credit != null -> {
                    Pair(item.credit!!.remind, true)
                }
                item.debt != null -> {
                    Pair(item.debt!!.remind, false)
                }
                else -> null
            }

            // Credit accounts show their monthly repayment day followed by a suffix; debts show
            // repayDate in slash year-month-day form, or an empty string, which hides the date
            // view below.
            tvDate.text = if (remindAndIsCredit?.second == true) {
                "${item.credit?.repaymentDay}日"
            } else {
                item.debt?.repayDate?.let {
                    TimeUtils.format(it, TimeUtils.getSlashYearMonthDayFormat())
                } ?: ""
            }

            tvDate.gone(tvDate.text.isEmpty())

            // Shows the prompt text when there is no reminder; otherwise it shows the reminder
            // group and wires its switch.
            if (remindAndIsCredit?.first == null) {
                groupRemind.visibility = View.GONE
                tvSetRemid.visibility = View.VISIBLE
            } else {
                groupRemind.visibility = View.VISIBLE
                tvSetRemid.visibility = View.GONE
                remindAndIsCredit.first?.let { remind ->
                    switch.isChecked = remind.isOpen
                    tvCycle.text = "${CycleCalcHelper.getCycleString(remind)} ${lpad(remind.hour)}:${lpad(remind.minute)}"
                    tvSlogan.text = remind.slogan
                    // Switching a repayment reminder on also unlocks the OPEN_BILL_REMIND medal
                    // and adds a calendar entry for the account; switching it off deletes the
                    // entry by the account's localId.
                    holder.getView<View>(R.id.view_switch).setOnClickListener {
                        switch.isChecked = !switch.isChecked
                        remind.isOpen = switch.isChecked

                        CapitalAccountDBHelper.updateRemind(item, remind)

                        if (remind.isOpen) {
                            HymMedalHelper.unLock(MedalType.OPEN_BILL_REMIND)
                            CalendarManager.add(item)
                        } else {
                            UMUtils.onEvent("remind_repay_off", "记账提醒")
                            CalendarManager.delete(item.localId)
                        }
                    }
                }
            }

            // Name color comes from the linked bank's icon when bankId is positive, otherwise from
            // the account's own icon; the background is tinted with the same hex prefixed by 33, a
            // translucent version of the text color. With no color hex the name keeps its default
            // look.
            if (item.bankId > 0) {
                TBankDBHelper.queryById(item.bankId)?.apply {
                    TIconDBHelper.queryTIcon(this.iconId)?.apply {
                        if (!this.colorHex.isNullOrEmpty()) {
                            tvName.setTextColor(hex2Color(this.colorHex))
                            tvName.background.tint(hex2Color("33" + this.colorHex))
                        }
                    }
                }
            } else {
                item.getIcon()?.apply {
                    if (!this.colorHex.isNullOrEmpty()) {
                        tvName.setTextColor(hex2Color(this.colorHex))
                        tvName.background.tint(hex2Color("33" + this.colorHex))
                    }
                }
            }
        }
    }
}
