/*
 * Creates or edits a debt account, either borrowed (type 5) or lent (type 6), together with its
 * loan date, repayment date, repayment reminder, linked books and whether it counts toward totals.
 * initData decides from the intent whether the account is new and builds or loads `capital` and
 * `debt`. loadData needs both of those set, so initData must run first; loadData then splits the
 * icons into two adapters and fills the views. Each listener changes `capital`, `debt`,
 * `inputAmount` or `bookList` in place and then calls the matching reload method to redraw only
 * the affected views. Saving writes `debt` into `capital.creditJson`, rebinds the books, stores
 * the account and can open the detail screen.
 */
package com.drasatro.duck.feature.capital.edit

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Debt
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.capital.detail.DebtDetailActivity2
import com.drasatro.duck.feature.dialog.dialogs.AmountDialog
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.remind.RemindAdvEditActivity
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.parseDebt
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.SwitchDuck
import com.google.gson.Gson

import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * A single instance handles both the new and edit flows; `isNew` selects which branches run in
 * loadData, in the amount dialog title and in save.
 */
class CapitalEditDebtActivity2 : BaseActivity2() {
    /**
     * Shared singleton; `capitalMap`, `tIconMap` and the current `book` are read from it.
     */
    val dataManager = StaticDataManager.getInstance()
    var isNew = true // 是否是新增债务账户
    lateinit var capital: CapitalAccount // 正在编辑的债务账户对象
    lateinit var debt: Debt // 正在编辑的债务数据
    /**
     * Taken from `capital.theoryAmount` in loadData and passed to the amount dialog as the
     * reference amount; it is never changed afterwards.
     */
    var beforeModAmount = 0.0 // 编辑前的债务金额
    /**
     * Starts equal to `beforeModAmount` and is replaced by each amount dialog result; this is the
     * amount handed to CapitalDBHelper.save.
     */
    var inputAmount = 0.0 // 输入的债务金额
    /**
     * 5 means borrowed and 6 means lent; the icon clicks switch it, and it is copied into
     * `capital.type` only when the user saves.
     */
    var capitalType = 5 // 默认借入

    val adapterBorrow = BLIconRVAdapter() // 借入图标适配器
    val adapterLend = BLIconRVAdapter() // 借出图标适配器

    /**
     * Books to link to the account; `reBind` writes this list when saving, and an empty list
     * triggers a confirmation dialog first.
     */
    var bookList: MutableList<Book> = mutableListOf()
    var fromTotal = false // 是否从合计页，即新增默认不绑定任何账本
    var createdToDetail: Boolean = true // 第一次新增是否直接跳转到详情页

    override fun getLayoutId() = R.layout.activity_capital_edit_debt2

    /**
     * Attaches SoftInputHelper twice to the same container, once for the remark row and once for
     * the name row, so each row and its field is registered separately.
     */
    override fun initView() {
        SoftInputHelper.attach(this)
            .moveBy(findViewById<ConstraintLayout>(R.id.cl_container))
            .moveWith(
                findViewById<LinearLayout>(R.id.ll_remark),
                findViewById<EditText>(R.id.et_remark)
            )
        SoftInputHelper.attach(this)
            .moveBy(findViewById<ConstraintLayout>(R.id.cl_container))
            .moveWith(
                findViewById<LinearLayout>(R.id.ll_name),
                findViewById<EditText>(R.id.et_name)
            )
    }

    override fun initData() {
        fromTotal = intent.getBooleanExtra(FROM_TOTAL, false)
        createdToDetail = intent.getBooleanExtra(CREATED_TO_DETAIL, true)

        // A missing id means a new account is being created; otherwise the id must already be a
        // key in `capitalMap`.
        val capitalId = intent.getStringExtra(CAPITAL_ID)
        if (null == capitalId) {
            isNew = true
            // A new account gets a fresh uuid and `isInAll` 1, so the "count in total" switch
            // starts checked.
            capital = CapitalAccount().apply {
                localId = Common.uuid()
                isInAll = 1
            }
            // A new debt defaults its loan date to now, so the loan date label is never empty at
            // first.
            debt = Debt().also {
                it.borrowDate = curTime()
            }
        } else {
            isNew = false
            // The `!!` throws if the id is not in `capitalMap`.
            capital = dataManager.capitalMap[capitalId]!!
            capitalType = capital.type
            // If `parseDebt` returns null, an empty Debt is used, so the date fields start unset.
            debt = parseDebt(capital) ?: Debt()
        }
    }

    override fun loadData() {
        launch {
            findViewById<RecyclerView>(R.id.rv_borrow).adapter = adapterBorrow
            findViewById<RecyclerView>(R.id.rv_lend).adapter = adapterLend

            // Builds both icon lists in one `withDefault` block and returns them as a Pair: type 7
            // icons for borrowing and type 8 for lending, each sorted ascending by `sort`.
            val iconPair = withDefault {
                dataManager.tIconMap.values.filter {
                    it.type == 7
                }.sortedBy {
                    it.sort
                }.toMutableList() to dataManager.tIconMap.values.filter {
                    it.type == 8
                }.sortedBy {
                    it.sort
                }.toMutableList()
            }
            val iconListBorrow = iconPair.first
            val iconListLend = iconPair.second

            adapterBorrow.setNewInstance(iconListBorrow)
            adapterLend.setNewInstance(iconListLend)

            // The baseline is set here and not in initData because it must be read before the edit
            // branch below overwrites `capital.amount`.
            beforeModAmount = capital.theoryAmount
            inputAmount = beforeModAmount // 初始化

            if (isNew) {
                // A new account preselects the first borrow icon and stores its id. If there are
                // no type 7 icons, nothing is selected and `iconId` keeps its default value.
                adapterBorrow.selectedItem = if (iconListBorrow.size > 0) {
                    capital.iconId = iconListBorrow[0].id!!
                    iconListBorrow[0]
                } else null
                // A new account opened from the totals page starts with no book; otherwise the
                // current book is linked, and `dataManager.book!!` throws if that is null.
                if (!fromTotal) {
                    bookList.add(dataManager.book!!)
                }
            } else {
                // For an existing account, only the icon list of its own type stays visible, so
                // the list for the other type cannot be clicked.
                if (capitalType == 5) {
                    gone(
                        findViewById<TextView>(R.id.tv_lend_icon_title),
                        true
                    )
                    gone(
                        findViewById<RecyclerView>(R.id.rv_lend),
                        true
                    )
                    // The matching icon gets the account's `bankId` written onto it. This changes
                    // the TIcon instance held in `tIconMap`, because `find` returns that instance
                    // itself and not a copy.
                    adapterBorrow.selectedItem =
                        iconListBorrow.find {
                            it.id == capital.iconId
                        }?.also {
                            it.bankId = capital.bankId
                        }
                } else {
                    findViewById<TextView>(R.id.tv_title_2).text = "借出信息"
                    gone(
                        findViewById<TextView>(R.id.tv_borrow_icon_title),
                        true
                    )
                    gone(
                        findViewById<RecyclerView>(R.id.rv_borrow),
                        true
                    )
                    adapterLend.selectedItem =
                        iconListLend.find {
                            it.id == capital.iconId
                        }?.also {
                            it.bankId = capital.bankId
                        }
                }
                findViewById<TextView>(R.id.tv_title).text = "修改债务账户"
                gone(
                    findViewById<TextView>(R.id.tv_delete),
                    false
                )
                findViewById<EditText>(R.id.et_name).setText(capital.name)
                findViewById<EditText>(R.id.et_remark).setText(capital.remarks)
                bookList = getBookList(capital).toMutableList()
                // Shows the stored amount until the user enters a new one through the amount
                // dialog.
                capital.amount = beforeModAmount // 默认原金额
                reloadAmount()
            }

            // Reads `isInAll` only once, to set the switch; after this the switch is the source of
            // truth until save.
            findViewById<SwitchDuck>(R.id.switch_in_total).isChecked = capital.isInAll == 1
            reloadDebt()
            reloadRemind()
            reloadBookList()
        }
    }

    override fun initListener() {
        // Picking a borrow icon makes the account borrowed and clears the lend selection, so at
        // most one icon is highlighted across both lists.
        adapterBorrow.setOnItemClickListener { _, _, position ->
            capitalType = 5
            findViewById<TextView>(R.id.tv_title_2).text = "借入信息"
            gone(
                findViewById<View>(R.id.view_minus),
                false
            )
            val iconClick = adapterBorrow.getItem(position)
            capital.iconId = iconClick.id!!
            adapterBorrow.selectedItem = iconClick
            adapterLend.selectedItem = null
        }
        // Same as the borrow handler, but it sets type 6 and hides the minus view.
        adapterLend.setOnItemClickListener { _, _, position ->
            capitalType = 6
            findViewById<TextView>(R.id.tv_title_2).text = "借出信息"
            gone(
                findViewById<View>(R.id.view_minus),
                true
            )
            val iconClick = adapterLend.getItem(position)
            capital.iconId = iconClick.id!!
            adapterLend.selectedItem = iconClick
            adapterBorrow.selectedItem = null
        }

        // 金额
        findViewById<LinearLayout>(R.id.ll_amount).setOnClickListener {
            // The dialog receives the baseline, the current input and whether the account is
            // borrowed. Its result updates both `inputAmount`, which is saved, and
            // `capital.amount`, which drives the display.
            AmountDialog.showAmountEditDialog(
                this,
                beforeModAmount,
                inputAmount,
                capitalType == 5,
                if (isNew) "初始借款"
                else "修改借款"
            ) {
                inputAmount = it
                capital.amount = it
                reloadAmount()
            }
        }

        // 借款日
        findViewById<LinearLayout>(R.id.ll_borrow_date).setOnClickListener {
            Time2Dialog.showTimeDialog(
                this,
                showDate = true,
                inputCalendar = if (debt.borrowDate != null) {
                    calendar(debt.borrowDate!!)
                } else null,
                title = "借款日"
            ) {
                // Rejects a loan date later than an existing repayment date, using `>` on the
                // stored values; an equal date is accepted.
                if (debt.repayDate != null && it > debt.repayDate!!) {
                    toast("还款日必须大于借款日")
                } else {
                    debt.borrowDate = it
                    reloadDebt()
                }
            }
        }
        // 还款日
        findViewById<LinearLayout>(R.id.ll_repay_day).setOnClickListener {
            Time2Dialog.showTimeDialog(
                this,
                showDate = true,
                inputCalendar = if (debt.repayDate != null) {
                    calendar(debt.repayDate!!)
                } else null,
                title = "还款日"
            ) {
                // Applies the same rule from the repayment side: a repayment date earlier than the
                // loan date is rejected, and equal dates pass.
                if (debt.borrowDate != null && debt.borrowDate!! > it) {
                    toast("还款日必须大于借款日")
                } else {
                    debt.repayDate = it
                    reloadDebt()
                    reloadRemind()
                }
            }
        }
        findViewById<ImageView>(R.id.iv_repay_day_clear).setOnClickListener {
            // Clearing the repayment date also switches off any reminder but keeps the reminder
            // object. reloadRemind then hides the reminder row, because there is no date.
            debt.repayDate = null
            debt.remind?.isOpen = false
            reloadDebt()
            reloadRemind()
        }
        // 还款提醒
        findViewById<LinearLayout>(R.id.ll_repay_day_remind).setOnClickListener {
            // The reminder editor opens only after the calendar permission check succeeds, and it
            // receives the current trimmed name and the existing reminder, if any. Its result
            // replaces `debt.remind`.
            PermissionManager.checkCalendarPermission(this) {
                RemindAdvEditActivity.start(
                    this,
                    findViewById<EditText>(R.id.et_name).text.toString().trim(),
                    true,
                    debt.remind
                ) {
                    debt.remind = it
                    reloadRemind()
                }
            }
        }
        // The switch state is toggled here by hand and then copied into the reminder's `isOpen`.
        // If there is no reminder object, the `?.` skips the write, but reloadRemind also disables
        // the switch in that case.
        findViewById<SwitchDuck>(R.id.switch_repay_day_remind).setOnClickListener {
            findViewById<SwitchDuck>(R.id.switch_repay_day_remind).run {
                isChecked = !isChecked
                debt.remind?.isOpen = isChecked
            }
            reloadRemind()
        }

        // 账户关联账本
        findViewById<LinearLayout>(R.id.ll_bind).setOnClickListener {
            // The dialog starts from the current selection, and its result replaces `bookList`
            // completely.
            Book2Dialog.showMultiBookSelectDialog(this, bookList) {
                bookList = it.toMutableList()
                reloadBookList()
            }
        }
        findViewById<ImageView>(R.id.iv_question_bind).setOnClickListener {
            CapitalDialog.showIntroBindDialog(this)
        }
        // 是否计入合计
        findViewById<ConstraintLayout>(R.id.cl_in_total).setOnClickListener {
            // Tapping anywhere on the row toggles the switch; the value reaches `capital.isInAll`
            // only when the user saves.
            findViewById<SwitchDuck>(R.id.switch_in_total).run {
                isChecked = !isChecked
            }
        }

        // 确定
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Copies the UI state into `capital` before validation, so `checkIn` sees the final
            // type, name, remarks and total flag.
            capital.type = capitalType
            capital.name = findViewById<EditText>(R.id.et_name).text.toString()
            capital.remarks = findViewById<EditText>(R.id.et_remark).text.toString()
            capital.isInAll = if (findViewById<SwitchDuck>(R.id.switch_in_total).isChecked) 1 else 0

            // `checkIn` returns a pair of a pass flag and a message; if it fails, the message is
            // shown as a toast and nothing is stored.
            checkIn(capital).also {
                if (!it.first) {
                    toast { it.second }
                    return@setOnClickListener
                }
            }

            // `processDebt` serialises the debt into the account and returns true, so save always
            // continues past this step.
            if (!processDebt()) {
                return@setOnClickListener
            }

            // With no linked books, the user must confirm in a dialog before save runs; choosing
            // cancel stores nothing.
            if (bookList.size == 0) {
                AppDialog.showMessageDialog(
                    context = this,
                    _gravity = Gravity.BOTTOM,
                    _title = "无关联账本",
                    _message = "账户未设置关联账本，您将无法记录支出、收入，也无法与其他账户转账",
                    _ok = "好的",
                    _no = "取消"
                ) {
                    save()
                }
            } else {
                save()
            }
        }

        // 删除
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // Inserts the account name into the HTML delete warning string.
            val html = String.format(string(R.string.html_delete_account), capital.name)
            AppDialog.showMessageDialog(
                context = this,
                _gravity = Gravity.BOTTOM,
                _title = "删除账户",
                _message = html,
                _ok = "删除",
                _no = "取消"
            ) {
                // Removes the book bindings first and then the account itself. It then posts a
                // TYPE_FINISH_ACTIVITY event carrying DebtDetailActivity2's class before this
                // screen closes.
                CapitalBindBookDBHelper2.delete(capital)
                CapitalDBHelper.delete(capital)
                UMUtils.onEvent("account_delete")
                post(Event(Event.TYPE_FINISH_ACTIVITY, data = DebtDetailActivity2::class.java))
                finish()
            }
        }
    }

    /**
     * Rebinds the books before storing the account, and passes `inputAmount` separately from
     * `capital`. The detail screen opens only for a new account when `createdToDetail` is set.
     */
    private fun save() = launch {
        // 重新绑定账本并保存账户
        CapitalBindBookDBHelper2.reBind(capital, bookList)
        CapitalDBHelper.save(isNew, capital, inputAmount)

        // 新增后打开详情页
        if (isNew && createdToDetail) {
            DebtDetailActivity2.start(this@CapitalEditDebtActivity2, capital, fromTotal)
        }

        finish()
    }

    /**
     * Serialises the current `debt`, including its dates and reminder, into `capital.creditJson`
     * with Gson; it must run after every date or reminder edit and before save.
     */
    fun processDebt(): Boolean {
        // 保存debt
        capital.creditJson = Gson().toJson(debt)

        return true
    }

    /**
     * The minus view becomes invisible when the amount is positive, and the text always shows the
     * absolute value. For example, -250.0 keeps the minus view visible and shows 250; 0.0 shows an
     * empty text with the zero amount as its hint.
     */
    private fun reloadAmount() {
        invisible(
            findViewById<View>(R.id.view_minus),
            capital.amount > 0
        )
        findViewById<TextView>(R.id.tv_amount).hint = if (capital.amount == 0.0) string(0.0) else ""
        findViewById<TextView>(R.id.tv_amount).text = string(abs(capital.amount))
    }

    /**
     * Exactly one of the clear icon and the arrow is visible: the clear icon when a repayment date
     * exists, and the arrow otherwise. A null date gives an empty label.
     */
    private fun reloadDebt() {
        findViewById<TextView>(R.id.tv_borrow_date).text =
            if (debt.borrowDate != null) formatTime(
                debt.borrowDate!!,
                TimeUtils.getCHYearMonthDayFormat()
            ) else null
        findViewById<TextView>(R.id.tv_repay_day).text =
            if (debt.repayDate != null) formatTime(
                debt.repayDate!!,
                TimeUtils.getCHYearMonthDayFormat()
            ) else null
        gone(
            findViewById<ImageView>(R.id.iv_repay_day_clear),
            debt.repayDate == null
        )
        gone(
            findViewById<ImageView>(R.id.iv_repay_day_arrow),
            debt.repayDate != null
        )
    }

    /**
     * Hides the reminder row until a repayment date exists. The switch reflects `isOpen`, and it
     * stays disabled and unclickable until a reminder has been created through the editor.
     */
    private fun reloadRemind() {
        val repayDate = debt.repayDate
        findViewById<LinearLayout>(R.id.ll_repay_day_remind).run {
            if (repayDate.isNullOrEmpty()) {
                gone(this, true)
            } else {
                gone(this, false)

                val remind = debt.remind
                this@CapitalEditDebtActivity2.findViewById<SwitchDuck>(R.id.switch_repay_day_remind).run {
                    isChecked = remind?.isOpen == true
                    isClickable = remind != null
                    isEnabled = remind != null
                }
            }
        }
    }

    /**
     * Summarises the linked books. For example, three books named A, B and C show "A等3个账本", and an
     * empty list shows "未设置".
     */
    private fun reloadBookList() {
        findViewById<TextView>(R.id.tv_bind_books).text =
            when (bookList.size) {
                0 -> "未设置"
                1 -> bookList[0].name + "账本"
                else -> bookList[0].name + "等" + bookList.size + "个账本"
            }
    }

    /**
     * Shows one list of debt icons; the selection lives in `selectedItem` and not in the items
     * themselves.
     */
    class BLIconRVAdapter :
        BaseQuickAdapter<TIcon, BaseViewHolder>(R.layout.item_capital_icon_bl) {

        /**
         * Setting this value redraws the whole list, so the old highlight disappears and the new
         * one appears in the same pass.
         */
        var selectedItem: TIcon? = null // 选中的图标
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun convert(holder: BaseViewHolder, item: TIcon) {
            val iconView = holder.getView<ImageView>(R.id.iv_capital_icon)
            // The URL is the user's icon domain joined with the icon's relative path.
            val iconUrl = "${UserHelper.getInstance().user.iconDomain}/${item.iconUrl}"
            holder.getView<ImageView>(R.id.iv_capital_selected).background =
                SkinManager.shape_border_1_base_solid_color(color(R.color.blue_6186FF))
            (iconView.getTag(R.id.iv_capital_icon) as? CustomTarget<*>)?.let {
                Glide.with(iconView.context).clear(it)
            }
            val target = Glide.with(iconView.context)
                .load(iconUrl)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // Tints the loaded icon with the skin's text-on-background color before
                        // showing it.
                        iconView.setImageDrawable(
                            resource.tint(
                                SkinManager.textOnBg()
                            )
                        )
                    }

                    // The view keeps whatever drawable it already has when the request is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            iconView.setTag(R.id.iv_capital_icon, target)
            // Tints only the icon's background, and only when the item has a color.
            item.colorHex?.also {
                DrawableUtils.setTint(iconView.background, it)
            }
            // Shows the selection mark for the item equal (`==`) to `selectedItem`; when
            // `selectedItem` is null, no item is marked.
            holder.setVisible(R.id.iv_capital_selected, item == selectedItem)
        }
    }

    companion object {
        /**
         * Intent extra keys, read back in initData; an absent `capital_id` extra puts the screen
         * into create mode.
         */
        private const val CAPITAL_ID = "capital_id" // 修改账户时的 id
        private const val FROM_TOTAL = "from_total" // 是否是合计页面新增
        private const val CREATED_TO_DETAIL = "created_to_detail" // 第一次新增是否直接跳转到详情页

        /**
         * The defaults open create mode with the current book linked, and open the detail screen
         * after the first save.
         */
        @JvmStatic
        fun start(
            context: Context,
            capitalId: String? = null,
            fromTotal: Boolean = false,
            createdToDetail: Boolean = true
        ) {
            val intent = Intent(context, CapitalEditDebtActivity2::class.java)
            intent.putExtra(CAPITAL_ID, capitalId)
            intent.putExtra(FROM_TOTAL, fromTotal)
            intent.putExtra(CREATED_TO_DETAIL, createdToDetail)
            context.startActivity(intent)
        }
    }
}
