/*
 * Lets the user create or edit one capital account and save or delete it. The screen reads its
 * setup from intent extras, which decide whether the account is new, whether the lead flow is
 * active and which books to preselect. It then fills in the form, with icons filtered by
 * capitalType. Icon clicks, the bank picker result, the amount dialog, the book dialog and the
 * in-total switch all write into the shared capital, bookList and inputAmount. Save copies the
 * form into capital, rebinds its books, then persists it. capital is lateinit, so initData must
 * set it before loadData or any listener touches it.
 */
package com.drasatro.duck.feature.capital.edit

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.TBank
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.capital.bank.BankListActivity
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.dialog.dialogs.AmountDialog
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.SwitchDuck
import kotlinx.android.synthetic.main.activity_capital_edit_capital.*
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue

class CapitalEditCapitalActivity : BaseActivity2() {

    companion object {
        /**
         * Compared with an icon's typeName: a matching icon opens the bank list, and the name is
         * set from the picked bank in onActivityResult.
         */
        const val SAVINGS_CARD = "储蓄卡"
        /**
         * A null capital makes the screen create a new account. The extra keys written here must
         * match the keys initData reads.
         */
        @JvmStatic
        fun start(
            context: Context,
            capitalType: Int,
            capital: CapitalAccount? = null,
            book: Book? = null,
            isLead: Boolean = false,
            fromTotal: Boolean = false,
            createdToDetail: Boolean = true
        ) {
            Intent(context, CapitalEditCapitalActivity::class.java).apply {
                putExtra("capital", capital)
                putExtra("capital_type", capitalType)
                putExtra("book", book)
                putExtra("is_lead", isLead)
                putExtra("from_total", fromTotal)
                putExtra("created_to_detail", createdToDetail)
                context.startActivity(this)
            }
        }
    }

    /**
     * Stays true in the lead flow even when a capital is passed, so that account is saved as new
     * and gets no delete option.
     */
    private var isNew = true
    private var isLead = false/*是否是从引导进入*/
    private var book:Book? = null
    /**
     * Once the user has typed a name, clicking an icon or picking a bank no longer overwrites it.
     */
    private var isNameEdited = false
    /**
     * Set just before the code itself changes the name, so the TextWatcher does not count that
     * change as a user edit.
     */
    private var isNameChangedByClick = false
    private var beforeModAmount = 0.0 //修改前最开始的金额
    private var inputAmount = 0.0 //dialog输入返回的金额
    private var fromTotal = false /*是否从总览入口进入*/
    private var createdToDetail = false //新建成功跳转至详情页面
    /**
     * Chooses the icon filter (1 keeps type 3, 3 keeps type 5, anything else keeps type 6) and the
     * title (3 and 4 get their own titles). Type 2 amounts are shown as absolute values.
     */
    val capitalType: Int by lazy { intent.getIntExtra("capital_type", 1) }
    lateinit var capital: CapitalAccount
    val dataManager = StaticDataManager.getInstance()
    val adapter = CapitalIconRVAdapter()
    /**
     * The books the account will be bound to on save; an empty list makes save ask for
     * confirmation first.
     */
    var bookList = mutableListOf<Book>()

    override fun getLayoutId(): Int {
        return R.layout.activity_capital_edit_capital
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_bind_books).setHintTextColor(SkinManager.textLevel6())
        // One helper per input row, so the container moves for both the remark field and the name
        // field.
        SoftInputHelper.attach(this)
            .moveBy(cl_container)
            .moveWith(ll_remark, et_remark)
        SoftInputHelper.attach(this)
            .moveBy(cl_container)
            .moveWith(ll_name, et_name)
    }

    override fun initData() {

        val capitalParcelable: Parcelable? = intent.getParcelableExtra("capital")
        // If the extra is missing or is not a CapitalAccount, currentCapital is null and a new
        // account is created.
        val currentCapital = if (capitalParcelable is CapitalAccount) capitalParcelable else null
        isLead = intent.getBooleanExtra("is_lead", false)
        book = intent.getParcelableExtra("book")
        fromTotal = intent.getBooleanExtra("from_total", false)
        createdToDetail = intent.getBooleanExtra("created_to_detail", true)
        if (null == currentCapital) {
            // 新建账户
            isNew = true
            // isInAll starts at 1, so the in-total switch is checked for new accounts.
            capital = CapitalAccount().also { it.localId = Common.uuid();it.isInAll =  1 }
        } else {
            // 更新账户
            isNameEdited = true
            if (!isLead) {
                isNew = false
            }
            TLog.e("logcat", currentCapital.toString())
            capital = currentCapital
        }
    }

    override fun loadData() {
        launch {
            rv_icon.adapter = adapter
            // Mutates the shared TIcon objects from dataManager: every icon's bankId is reset to
            // 0, including types that are filtered out. Only the icon matching capital.iconId then
            // gets the account's bank back. For example, capitalType 3 keeps only type 5 icons,
            // sorted by sort ascending.
            val iconList = withDefault {
                ArrayList<TIcon>().also {
                    for (value in dataManager.tIconMap.values) {
                        value.bankId = 0
                        when (capitalType) {
                            1 -> {
                                if (3 == value.type) {
                                    it.add(value)
                                }
                            }
                            2 -> {
                                if (6 == value.type) {
                                    it.add(value)
                                }
                            }
                            3 -> {
                                if (5 == value.type) {
                                    it.add(value)
                                }
                            }
                            else -> {
                                if (6 == value.type) {
                                    it.add(value)
                                }
                            }
                        }
                    }

                    if (capital.bankId > 0) {
                        it.firstOrNull { (it.id == capital.iconId) }?.let { icon ->
                            icon.bankId = capital.bankId
                        }
                    }

                }.sortedBy { it.sort }.toMutableList()
            }

            adapter.setNewInstance(iconList)
            // Both amounts start from theoryAmount; inputAmount is what save() passes on, and it
            // only changes through the amount dialog.
            beforeModAmount = capital.theoryAmount
            inputAmount = beforeModAmount
            et_name.setText(capital.name)
            if (!isNew) {
                var currentIcon: TIcon? = iconList.firstOrNull { (it.id == capital.iconId) }
                currentIcon?.let {
                    it.bankId = capital.bankId
                }
                adapter.selectedItem = currentIcon

                gone(tv_delete, false)

                when(capitalType) {
                    3 -> {
                        tv_title.text = "修改充值账户"
                    }
                    4 -> {
                        tv_title.text = "修改投资账户"
                    }
                    else -> {
                        tv_title.text = "修改资金账户"
                    }
                }

                // Makes reloadAmount show the starting amount.
                capital.amount = beforeModAmount
                et_remark.setText(capital.remarks)
                //获取已经绑定的book列表
                bookList = getBookList(capital).toMutableList()
                reloadAmount()
            } else {
                var currentIcon: TIcon? = null
                // For a new account the first sorted icon is preselected. Outside the lead flow
                // its typeName becomes the default name. setText fires the watcher, which sets
                // isNameEdited to true, so it is reset to false here so that later icon clicks can
                // still rename.
                if (iconList.size > 0) {
                    if (!isLead) {/* 引导时不要输入默认的名字 */
                        et_name.setText(iconList[0].typeName)
                        isNameEdited = false
                    }
                    currentIcon = iconList[0]
                }
                adapter.selectedItem = currentIcon
                // A book passed in the intent wins. Otherwise the current book is used, except
                // when opened from the overview, which leaves the list empty. The local book
                // shadows the field.
                if (null == book) {
                    if (!fromTotal) {
                        var book = dataManager.book
                        bookList.add(book!!)
                    }

                } else {
                    bookList.add(book!!)
                }

                when(capitalType) {
                    3 -> {
                        tv_title.text = "添加充值账户"
                    }
                    4 -> {
                        tv_title.text = "添加投资账户"
                    }
                    else -> {
                        tv_title.text = "添加资金账户"
                    }
                }
            }
            switch_in_total.setChecked(capital.isInAll == 1)

            reloadBookList()
        }
    }

    override fun initListener() {

        adapter.setOnItemClickListener { _, _, position ->
            var selectedItem = adapter.getItem(position)
            adapter.selectedItem = selectedItem
            when(selectedItem.typeName) {
                SAVINGS_CARD -> {
                    BankListActivity.start(this, position)
                }
                else -> {
                    selectedItem.bankId = 0
                    setNameByClick(selectedItem.typeName)
                }
            }
        }

        et_name.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against a limit of 8.
                findViewById<TextView>(R.id.tv_name_length).text = "${s?.length ?: "0"}/8"
                // A change made by setNameByClick only clears the flag; any other change marks the
                // name as user-edited.
                if (!isNameChangedByClick) isNameEdited = true
                isNameChangedByClick = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        ll_amount.setOnClickListener {
            // The dialog gets the original amount and the current one; its title differs for new
            // and edited accounts. The returned amount updates both inputAmount and the displayed
            // capital.amount.
            AmountDialog.showAmountEditDialog(this@CapitalEditCapitalActivity, beforeModAmount, inputAmount, false, if (isNew) "初始余额" else "修改余额") { amount ->
                inputAmount = amount
                capital.amount = amount
                reloadAmount()
            }
        }

        ll_bind.setOnClickListener {
            // The dialog starts from the current selection, and its result replaces bookList
            // entirely.
            Book2Dialog.showMultiBookSelectDialog(this@CapitalEditCapitalActivity, bookList) {
                bookList = it.toMutableList()
                reloadBookList()
            }
        }

        iv_question_bind.setOnClickListener {
            CapitalDialog.showIntroBindDialog(this)
        }
        cl_in_total.setOnClickListener {
            switch_in_total.setChecked(!switch_in_total.isChecked())
        }

        tv_save.setOnClickListener {
            // Form values are copied into capital before validation, so a failed check still
            // leaves them on the object. The selected icon supplies iconId, which must be
            // non-null, and bankId.
            capital.type = capitalType
            capital.name = et_name.text.toString()
            capital.remarks = et_remark.text.toString()
            adapter.selectedItem?.let {
                capital.iconId = it.id!!
                capital.bankId = it.bankId
            }

            capital.isInAll = if(switch_in_total.isChecked()) 1 else 0

            // checkIn returns a validity flag and a message; when the account is invalid, the
            // message is shown and nothing is saved.
            val (valid, msg) = checkIn(capital)
            if (!valid) {
                toast { msg }
            } else {
                // With no bound books the user must confirm before save() runs.
                if(bookList.size == 0) {
                    AppDialog.showMessageDialog(
                            this@CapitalEditCapitalActivity,
                            Gravity.BOTTOM,
                            "无关联账本",
                            "账户未设置关联账本，您将无法记录支出、收入，也无法与其他账户转账",
                            "好的",
                            "取消",
                            listener = {
                                save()
                            })

                } else {
                    save()
                }
            }
        }

        tv_delete.setOnClickListener {
            // On confirm, the book bindings are removed before the account. An event closes
            // CapitalDetailActivity, then this screen finishes.
            AppDialog.showMessageDialog(
                this, Gravity.BOTTOM,
                "删除账户",
                String.format(string(R.string.html_delete_account), capital.name),
                "删除",
                "取消",
                listener = {
                    CapitalBindBookDBHelper2.delete(capital)
                    CapitalDBHelper.delete(capital)
                    UMUtils.onEvent("account_delete")
                    post(Event(Event.TYPE_FINISH_ACTIVITY, data = CapitalDetailActivity::class.java))
                    finish()
                })
        }
    }

    private fun save() {
        launch {
            // Bindings are rewritten from bookList first; then the account is stored as new or
            // updated, with inputAmount passed along.
            CapitalBindBookDBHelper2.reBind(capital, bookList)
            CapitalDBHelper.save(isNew, capital, inputAmount)
            // The event label is derived from fromTotal when opened from the overview; otherwise
            // the fixed label is used.
            UMUtils.onEvent("assets_create_success",  if (fromTotal) UMUtils.getIsFromAllCapitalValue(fromTotal) else "记账")
            // The detail screen opens only after creating a new account outside the lead flow, and
            // only when the caller did not turn createdToDetail off.
            if (isNew && !isLead && createdToDetail) {
                CapitalDetailActivity.start(this@CapitalEditCapitalActivity, capital, fromTotal)
            }
            finish()
        }
    }

    //以下主要为props
    fun setNew(new:Boolean) {
        isNew = new
    }

    fun isNew():Boolean {
        return isNew
    }

    fun isLead(): Boolean {
        return isLead
    }

    fun setLead(lead: Boolean) {
        isLead = lead
    }

    fun getBook(): Book? {
        return book
    }

    fun setBook(book: Book?) {
        this.book = book
    }

    fun isNameEdited(): Boolean {
        return isNameEdited
    }

    fun setNameEdited(edited: Boolean) {
        isNameEdited = edited
    }

    fun isNameChangedByClick(): Boolean {
        return isNameChangedByClick
    }

    fun setNameChangedByClick(changedByClick: Boolean) {
        isNameChangedByClick = changedByClick
    }


    fun getBeforeModAmount(): Double {
        return beforeModAmount
    }

    fun setBeforeModAmount(beforeModAmount: Double) {
        this.beforeModAmount = beforeModAmount
    }

    fun getInputAmount(): Double {
        return inputAmount
    }

    fun setInputAmount(inputAmount: Double) {
        this.inputAmount = inputAmount
    }

    fun getFromTotal(): Boolean {
        return fromTotal
    }

    fun setFromTotal(fromTotal: Boolean) {
        this.fromTotal = fromTotal
    }

    fun getCreatedToDetail(): Boolean {
        return createdToDetail
    }

    fun setCreatedToDetail(createdToDetail: Boolean) {
        this.createdToDetail = createdToDetail
    }

    fun setNameByClick(name: String) {
        // Does nothing once the user has edited the name. The flag must be set before setText,
        // because the watcher runs during setText and clears the flag again.
        if (!isNameEdited) {
            isNameChangedByClick = true
            et_name.setText(name)
        }
    }

    fun reloadAmount() {
        // The hint shows a formatted zero only when the amount is exactly 0.0. For type 2 the text
        // shows the absolute value, so -150.0 is displayed as 150.0.
        tv_amount.setHint(if (capital.amount == 0.0) string(0.0) else "")
        tv_amount.setText(string(if (capitalType == 2) capital.amount.absoluteValue else capital.amount))
    }

    fun reloadBookList() {
        // No books gives the "not set" text, one book gives its name plus a suffix, and three
        // books give the first name plus the count 3.
        tv_bind_books.setText(
            when(bookList.size) {
                0 -> "未设置"
                1 -> bookList[0].name + "账本"
                else -> bookList[0].name + "等" + bookList.size + "个账本"
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the bank picker result and does not check requestCode. The returned position
        // selects the icon to update. A custom choice clears the bank and the name. A TBank sets
        // the bank id and the bank name. A missing bank falls back to the icon's typeName. None of
        // these renames a user-edited name.
        if (RESULT_OK == resultCode && data != null) {
            var isCustom = data.getBooleanExtra("is_custom", false)
            var position = data.getIntExtra("position", 0)
            TLog.e("logcat", "onActivityResult-position:$position")

            var icon = adapter.getItem(position)
            if (isCustom) {
                icon.bankId = 0
                setNameByClick("")
            } else {
                var tBank = data.getSerializableExtra("t_bank")
                tBank = if (tBank is TBank) tBank else null
                tBank?.let {
                    icon.bankId = (it as TBank).id!!
                    setNameByClick(it.name)
                } ?: run {
                    icon.bankId = 0
                    setNameByClick(icon.typeName)
                }
            }

            // Refreshes only the changed icon, so its new bank state is redrawn.
            adapter.notifyItemChanged(position)
        }
    }
}
