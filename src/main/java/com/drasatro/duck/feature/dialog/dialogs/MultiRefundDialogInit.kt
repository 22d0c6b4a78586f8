/*
 * Binds a two-page refund dialog. The first page lists the current book's capitals for picking
 * one. The second page holds date and time pickers. The complete button moves from the first page
 * to the second, and on the second page it reports the chosen capital's localId and the picked
 * date-time to the listener. A local dateTime variable is shared state: it is seeded from the time
 * picker and rewritten by both picker listeners through setDateTime. The add-account footer leads
 * to onMultiRefundClick and createNew, which may offer the all-accounts screen or capital
 * creation.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.CapitalDialogRVAdapter
import com.drasatro.duck.feature.capital.afa.CapitalAddFromAllActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.VIPUtil
import com.drasatro.duck.util.ext.filterNotDebt
import com.drasatro.duck.util.ext.filterNotHide
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView

/**
 * The listener gets the chosen capital's localId, the date-time in TimeUtils storage format and
 * the dialog itself; the complete button never dismisses the dialog on its own.
 */
class MultiRefundDialogInit(
    private val context: Context,
    private val listener: (capitalId: String, dateTime: String, dialog: TDialog) -> Unit
) : (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val tvFrom = holder.getView<TextView>(R.id.tv_capital_choosing_capital)
        val tvTime = holder.getView<TextView>(R.id.tv_capital_choosing_time)

        val timePanel = holder.getView<View>(R.id.panel_date)
        val rv = holder.getView<RecyclerView>(R.id.rv_capitals)
        val tvComplete = holder.getView<TextView>(R.id.btn_multi_refund_complete)
        val datePicker = holder.getView<DatePickerView>(R.id.date_picker_view)
        val tickPicker = holder.getView<TimePickerView>(R.id.tick_picker_view)
        val isPreciseTime = PCUtils.getPreciseTime()
        // The time-of-day picker is tied to the PCUtils precise-time setting, so dateTime may
        // carry only the date picker's part.
        tickPicker.gone(!isPreciseTime)

        val staticDataManager = StaticDataManager.getInstance()
        val adapter = CapitalDialogRVAdapter().apply {
            showAmount = false
        }
        // Keeps the root view together with its icon and text as a nested pair, so the branch
        // below can swap the icon and message later; it is added as a footer before the
        // add-account footer, so it sits above it.
        val emptyHint = LayoutInflater.from(context)
            .inflate(R.layout.item_empty_capital, rv, false).run {
                val ivHint = findViewById<ImageView>(R.id.iv_capital_empty_dialog_hint)
                val tvHint = findViewById<TextView>(R.id.tv_capital_empty_dialog_hint)
                adapter.addFooterView(this)
                return@run this to (ivHint to tvHint)
            }
        rv.adapter = adapter

        // Throws if StaticDataManager has no current book, so the dialog must only be built once a
        // book is loaded.
        val book = staticDataManager.book!!
        // The same mutable list backs the adapter and is handed to the footer click, where its
        // size is compared with all non-hidden capitals.
        val list = book.getCapitalList().filterNotDebt().toMutableList()
        adapter.setNewInstance(list)
        // This flag is only provisional; the branch below always sets the hint's visibility again.
        emptyHint.first.gone(list.isNotEmpty())

        var dateTime = ""
        fun setDateTime(time: String) {
            dateTime = time
        }
        // Seeds dateTime from the time picker's calendar, so pressing complete without touching
        // either picker still yields a valid timestamp.
        setDateTime(TimeUtils.getStorageFormat().format(tickPicker.calendar.time))

        // 点击 "新增资产账户"
        val itemCapitalAdd = LayoutInflater.from(context).inflate(R.layout.item_footer_capital_add, null, false).also {
            adapter.addFooterView(it)
            it.findViewById<TextView>(R.id.tv_cap_add_text).setTextColor(SkinManager.textLevel1())
            val ivAmount = it.findViewById<ImageView>(R.id.iv_icon)
            ivAmount.drawable.tint(SkinManager.colorThemeLight())
            it.setOnClickListener(MultiRefundClickListener(dialog, staticDataManager, list, context, book))
        }
        // No capitals at all keeps the hint's inflated icon and text; capitals that all drop out
        // of the filtered list switch it to the bind icon and the "no linked account" message;
        // otherwise the hint is hidden.
        if (staticDataManager.capitals.isEmpty()) {
            emptyHint.first.gone(false)
        } else {
            if (list.isEmpty()) {
                emptyHint.second.first.setImageResource(R.mipmap.ic_empty_dialog_bind)
                emptyHint.second.second.text = "暂无关联账户"
                emptyHint.first.gone(false)
            } else {
                emptyHint.first.gone(true)
            }
        }


        // Both pages share one area, so the panel and list always get opposite flags; selection
        // state, colour, weight and the button label ("next" versus "done") switch together.
        fun switchPage(fromSelected: Boolean) {
            if (fromSelected) {
                tvFrom.isSelected = true
                tvTime.isSelected = false
                timePanel.invisible(true)
                rv.invisible(false)
                tvTime.setTextColor(SkinManager.textLevel6())
                tvFrom.setTextColor(SkinManager.textLevel1())
                tvTime.typeface = Typeface.DEFAULT
                tvFrom.typeface = Typeface.DEFAULT_BOLD
                tvComplete.text = "下一步"
            } else {
                tvFrom.isSelected = false
                tvTime.isSelected = true
                timePanel.invisible(false)
                rv.invisible(true)
                tvFrom.setTextColor(SkinManager.textLevel6())
                tvTime.setTextColor(SkinManager.textLevel1())
                tvFrom.typeface = Typeface.DEFAULT
                tvTime.typeface = Typeface.DEFAULT_BOLD
                tvComplete.text = "完成"
            }
        }
        switchPage(true)
        tvFrom.setOnClickListener { switchPage(true) }
        tvTime.setOnClickListener { switchPage(false) }
        tvComplete.setOnClickListener {
            // The selected state of tvFrom tells which page is showing, so the first press only
            // advances to the time page.
            if (tvFrom.isSelected) {
                switchPage(false)
                return@setOnClickListener
            }
            // Without a tapped row, a toast is shown and the listener is not called, and the
            // dialog stays open.
            if (adapter.choice == null) {
                NoChoiceToast.toast()
                return@setOnClickListener
            }
            val capitalId = adapter.choice!!.localId
            listener(capitalId, dateTime, dialog)
        }
        adapter.setOnItemClickListener { _, view, position ->
            adapter.choice = adapter.getItem(position)
            adapter.notifyDataSetChanged()
            switchPage(false)
        }
        // Each picker listener also holds the other picker, so a change in either one rebuilds the
        // full value through setDateTime.
        datePicker.setOnSelectedListener(DateSelectListener(tickPicker, ::setDateTime))
        tickPicker.setOnSelectedListener(TimeSelectListener(datePicker, ::setDateTime))
    }

}

/**
 * Footer "add account" tap: closes the dialog, then offers linking from all accounts when more
 * are visible than listed here, else creates a new one.
 */
internal fun onMultiRefundClick(dialog: TDialog, staticDataManager: StaticDataManager, list: List<Any>, context: Context, book: Book, v: View) {
    dialog.dismiss()
    // Example: with 5 non-hidden capitals and 3 listed, 5 > 3 offers the menu; with the counts
    // equal, the user goes straight to creating one.
    if (staticDataManager.capitals.filterNotHide().size > list.size) {
        AppDialog.showMultiChoiceDialog(context, null, arrayOf("从所有账户添加", "创建新账户")) {
            // Index 0 is "add from all accounts"; every other index creates a new account.
            when (it) {
                0 -> {
                    UMUtils.onEvent("assets_add", "记账")
                    CapitalAddFromAllActivity.start(context, book)
                }
                else -> createNew(context)
            }
        }
    } else {
        createNew(context)
    }
}

private fun createNew(context: Context) {
    // Returns before logging or opening anything when VIPUtil reports the capital limit is
    // reached.
    if (VIPUtil.isCapitalOverCount(context)) return
    UMUtils.onEvent("assets_create", "记账")
    CapitalDialog.showCapitalTypeDialog(context, fromTotal = false)
}
