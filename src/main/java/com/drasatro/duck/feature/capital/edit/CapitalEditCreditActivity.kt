/*
 * A screen for creating or editing a credit-type capital account. initData reads the intent extras
 * and builds `capital` and `credit`. loadData fills the icon list, the debt amount, the credit
 * fields, the reminder row and the bound books. The listeners then change `capital`, `credit`,
 * `bookList` and `inputAmount` in place. The save button runs checkIn and processCredit, then save
 * writes the book bindings and the account and finishes. The credit-card icon opens
 * BankListActivity, whose result comes back through onActivityResult keyed by the tapped icon's
 * adapter position.
 */
package com.drasatro.duck.feature.capital.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.data.model.TBank
import com.drasatro.duck.feature.capital.bank.BankListActivity
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.dialog.dialogs.AmountDialog
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.user.remind.RemindAdvEditActivity
import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.bookList
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.parseCredit
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_capital_edit_credit.*
import kotlinx.coroutines.launch

import kotlin.math.abs

class CapitalEditCreditActivity : BaseActivity2() {
    companion object {
        /**
         * Compared with an icon's typeName in the icon click handler to decide whether a bank must
         * be picked.
         */
        const val CREDIT_CARD= "信用卡"

        @JvmStatic
        fun start(context: Context,
                  capital: CapitalAccount? = null,
                  book: Book? = null,
                  isLead: Boolean = false,
                  fromTotal:Boolean = false,
                  createdToDetail: Boolean = true
        ) {
            val intent = Intent(context, CapitalEditCreditActivity::class.java)
            intent.putExtra("capital", capital)
            intent.putExtra("book", book)
            intent.putExtra("is_lead", isLead)
            intent.putExtra("from_total", fromTotal)
            intent.putExtra("created_to_detail", createdToDetail)
            context.startActivity(intent)
        }
    }
    /**
     * Supplies the icon map filtered in loadData and the default book used for new accounts.
     */
    val dataManager = StaticDataManager.getInstance()

    override fun getLayoutId(): Int {
        return  R.layout.activity_capital_edit_credit
    }

    /**
     * Written into capital.type on every save, whatever the account held before.
     */
    val capitalType: Int = 2
    //新建or修改
    var isNew = true
    //从新手引导进入
    var isLead = false
    //从总账户进入
    var fromTotal = false
    //新建完成后跳转到资金账户详情
    var createdToDetail = false

    //修改前账目余额
    var beforeModAmount: Double = 0.0
    //金额输入框输入值
    var inputAmount: Double = 0.0

    /**
     * Assigned in initData, so initData must run before loadData or any listener touches it.
     */
    lateinit var capital: CapitalAccount
    /**
     * Holds the quota, billing day, repayment day, reminder and current-period flag. processCredit
     * serialises it into capital.creditJson.
     */
    lateinit var credit: Credit

    /**
     * Its selectedItem supplies iconId and bankId on save. Item positions are sent to
     * BankListActivity and come back in onActivityResult.
     */
    val adapter = CapitalIconRVAdapter()

    //账目默认绑定账本
    var book: Book? = null
    //已绑定账本
    var bookList = mutableListOf<Book>()
    /**
     * Once true, icon clicks no longer overwrite the name. It is set by manual typing, or up front
     * when an existing account is opened.
     */
    var isNameEdited = false
    //是否由选中图标触发的修改名称,排除修改时手动输入名称需要禁用选中功能
    var isNameChangedByClick = false

    //信用额度输入使用的计算器键盘
    val calcKeyboard by lazy { CalcKeyboard(this) }

    /**
     * Each helper shifts cl_container so that the row holding the focused field (remark, name or
     * credit limit) stays visible.
     */
    override fun initView() {
        //键盘升起，跟随上移
        SoftInputHelper.attach(this)
            .moveBy(findViewById(R.id.cl_container))
            .moveWith(findViewById(R.id.ll_remark), et_remark)

        //键盘升起，跟随上移
        SoftInputHelper.attach(this)
            .moveBy(findViewById(R.id.cl_container))
            .moveWith(findViewById(R.id.ll_name), et_name)

        //键盘升起，跟随上移
        SoftInputHelper.attach(this)
            .moveBy(findViewById(R.id.cl_container))
            .moveWith(findViewById(R.id.ll_credit_limit), et_credit_limit)
    }

    /**
     * createdToDetail falls back to true when the extra is absent.
     */
    override fun initData() {
        val account = intent.getParcelableExtra<Parcelable>("capital") as? CapitalAccount
        isLead = intent.getBooleanExtra("is_lead", false)
        book = intent.getParcelableExtra<Parcelable>("book") as? Book
        fromTotal = intent.getBooleanExtra("from_total", false)
        createdToDetail = intent.getBooleanExtra("created_to_detail", true)

        if (account == null){
            isNew = true
            capital = CapitalAccount().also {
                it.localId = Common.uuid()
                it.isInAll = 1
            }
            credit = Credit()
        }else{
            // An existing account keeps its name, so icon clicks will not rename it.
            isNameEdited = true
            // In lead mode a passed-in account is still treated as new, so save inserts it and
            // skips opening the detail screen.
            if (!isLead){
                isNew = false
            }
            capital = account
            // Falls back to an empty Credit when the account carries no parsable credit data.
            credit = capital.parseCredit()?: Credit()
        }
    }

    override fun loadData() {
        launch {
            rv_icon.adapter = adapter
            // Binds the calculator keyboard to et_credit_limit and cl_container. This happens only
            // when the keyboard's context is an Activity.
            calcKeyboard.apply {
                (context as? Activity)?.let {
                    isInit = true
                    KeyboardUtils.hideSoftInput(it)
                    window = it.window
                    decorView = it.window.decorView
                    decorRootView = decorView.rootView as ViewGroup
                    keyboardView = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_calc, null, false)
                    // The keyboard height is derived from the screen width rather than fixed.
                    keyboardHeight = screenWidth * 0.8185278f
                    editText = et_credit_limit
                    moveView = cl_container
                }
            }
            calcKeyboard.initListener()

            // Keeps only icons of type 4. Every icon tested has its bankId reset to 0, which
            // clears any bank left from an earlier screen. When editing, the icon matching
            // capital.iconId then gets the stored bankId back. The result is ordered by sort.
            val iconList = withDefault {
                dataManager.tIconMap.values
                    .filter {
                        it.bankId = 0
                        it.type == 4
                    }
                    .also {
                        //编辑进入时，将icon改为存储的bankId
                        if (capital.bankId > 0){
                            it.find { tIcon -> tIcon.id == capital.iconId }?.bankId = capital.bankId
                        }
                    }
                    .sortedBy { it.sort }.toMutableList()
            }
            adapter.setNewInstance(iconList)

            // Both start from theoryAmount. The amount dialog receives the original value and the
            // current value separately.
            beforeModAmount = capital.theoryAmount
            inputAmount = beforeModAmount

            //默认名称
            et_name.setText(capital.name)
            if (!isNew) {
                //编辑账户,选中对应图标
                adapter.selectedItem = iconList.find { it.id == capital.iconId }
                    .also {tIcon -> tIcon?.bankId = capital.bankId }
                tv_title.text = "修改信用账户"
                tv_delete.gone(false)

                et_remark.setText(capital.remarks)

                //已绑定账本数据
                bookList = capital.bookList.toMutableList()
                // Puts the loaded balance into capital.amount so that reloadAmount shows it.
                capital.amount = beforeModAmount
                reloadAmount()
            } else{
                // A new account selects the first icon, or nothing when the list is empty.
                adapter.selectedItem = if (iconList.size > 0){
                    //默认名称为所选类型的名称
                    if (!isLead){
                        et_name.setText(iconList[0].typeName)
                        // Cleared after setting the default name, so the name still counts as
                        // unedited and later icon clicks may replace it.
                        isNameEdited = false
                    }
                    iconList[0]
                }else{ null }
                //赋值默认账本
                if (book == null){
                    //总账户展示去设置账本，否则用默认账本
                    if (!fromTotal){ bookList.add(dataManager.book!!) }
                } else {
                    bookList.add(book!!)
                }
            }

            switch_in_total.isChecked = capital.isInAll == 1

            // Passing true copies the stored quota into the limit field only on this first load.
            // Later reloads leave the user's typing alone.
            reloadCredit(true)
            reloadRemind()

            reloadBookList()
        }
    }

    override fun initListener() {
        //icon选择
        adapter.setOnItemClickListener{ _, _, position ->
            val item = adapter.getItem(position)
            adapter.selectedItem = item
            if (item.typeName == CREDIT_CARD){
                //选择“信用卡”，则跳转选择银行列表
                BankListActivity.start(this, position)
            }else{
                item.bankId = 0
                setNameByClick(item.typeName)
            }
        }

        switch_repay_day_remind.setOnClickListener {
            credit.remind?.let {
                it.isOpen = switch_repay_day_remind.isChecked
            }
            reloadRemind()
        }

        et_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 8. A change not flagged by setNameByClick
                // counts as manual editing. The flag is consumed after one change.
                tv_name_length.text = "${s?.length ?: 0}/8"
                if (!isNameChangedByClick){
                    isNameEdited = true
                }
                isNameChangedByClick = false
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        //设置金额
        ll_amount.setOnClickListener {
            // The dialog title depends on isNew. The chosen value updates both inputAmount, which
            // is passed to save, and capital.amount, which is displayed.
            AmountDialog.showAmountEditDialog(this,
                beforeModAmount,
                inputAmount,
                true,
                if (isNew) "初始欠款" else "修改欠款"
            ){
                inputAmount = it
                capital.amount = it
                reloadAmount()
            }
        }

        et_credit_limit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The zero hint is shown only while the field is empty.
                et_credit_limit.hint = if ((s?.length?:0) > 0) "" else string(0.0)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        //设置账单日
        ll_billing_day.setOnClickListener {
            // The current text preselects the dialog. The chosen day is stored as a string, and
            // reloadCredit runs without init so the quota field keeps its input.
            Time2Dialog.showSelectMonthDayDialog(this, tv_billing_day.text.toString(), "账单日") { day ->
                credit.billingDay = day.toString()
                reloadCredit()
            }
        }

        //设置还款日
        ll_repay_day.setOnClickListener {
            // Also refreshes the reminder row, which exists only once a repayment day is set.
            Time2Dialog.showSelectMonthDayDialog(this, tv_repay_day.text.toString(), "还款日") { day ->
                credit.repaymentDay = day.toString()
                reloadCredit()
                reloadRemind()
            }
        }

        //还款日提醒
        switch_repay_day_remind.setOnClickListener {
            // Copies the switch state into the reminder only when one exists. reloadRemind
            // disables the switch otherwise.
            credit.remind?.let {
                it.isOpen = switch_repay_day_remind.isChecked
            }
            reloadRemind()
        }

        ll_repay_day_remind.setOnClickListener {
            // The reminder editor opens only after the calendar permission check. Its result
            // replaces credit.remind.
            PermissionManager.checkCalendarPermission(this){ //权限检查
                RemindAdvEditActivity.start(
                    this@CapitalEditCreditActivity,
                    et_name.text.toString().trim(),
                     true,
                    credit.remind
                ) {
                    credit.remind = it
                    reloadRemind()
                }
            }
        }

        //账单日本期消费计入状态
        cl_billing_day_expense_counting_cur_period.setOnClickListener {
            // The current-period toggle is refused until both days are set. Its state becomes
            // credit.isIssue in processCredit.
            if (credit.billingDay.isNullOrEmpty() || credit.repaymentDay.isNullOrEmpty()) {
                toast { "请先设置账单日和还款日" }
                return@setOnClickListener
            }
            switch_counting_cur_period.isChecked = !switch_counting_cur_period.isChecked
        }

        //设置关联账本
        ll_bind.setOnClickListener { Book2Dialog.showMultiBookSelectDialog(this, bookList) { selectBooks ->
            bookList = selectBooks.toMutableList()
            reloadBookList()
        } }
        //绑定和共享的区别
        iv_question_bind.setOnClickListener { CapitalDialog.showIntroBindDialog(this) }

        //计入净资产
        cl_in_total.setOnClickListener { switch_in_total.isChecked = !switch_in_total.isChecked }

        // Form values are copied into capital first, then validated in order: checkIn,
        // processCredit, and finally the empty-bookList warning. An empty list only saves after
        // the user confirms the dialog.
        tv_save.setOnClickListener {
            //保存基础数据
            capital.type = capitalType
            capital.name = et_name.text.toString()
            capital.remarks = et_remark.text.toString()
            adapter.selectedItem?.let {
                capital.iconId = it.id!!
                capital.bankId = it.bankId
            }
            capital.isInAll = if(switch_in_total.isChecked) 1 else 0

            // checkIn returns a pair of a validity flag and a message to toast when invalid.
            val (isTrue, invalidMsg) = capital.checkIn()
            if (!isTrue){
                toast { invalidMsg }
                return@setOnClickListener
            }

            if (!processCredit()) {
                return@setOnClickListener
            }

            //未设置关联账本提示
            if (bookList.size == 0){
                AppDialog.showMessageDialog(this@CapitalEditCreditActivity,
                    80,
                    "无关联账本",
                    "账户未设置关联账本，您将无法记录支出、收入，也无法与其他账户转账",
                    "好的",
                    "取消"
                ){ save() }
            }else{ save() }

        }

        tv_delete.setOnClickListener {
            // Bindings are deleted before the account. The posted event asks CapitalDetailActivity
            // to finish as well, since that account no longer exists.
            val message = String.format(string(R.string.html_delete_account), capital.name)
            AppDialog.showMessageDialog(this, 80, "删除账户", message, "删除", "取消") {
                CapitalBindBookDBHelper2.delete(capital)
                CapitalDBHelper.delete(capital)

                UMUtils.onEvent("account_delete")
                post(Event(Event.TYPE_FINISH_ACTIVITY, 0, 0, CapitalDetailActivity::class.java))
                finish()
            }
        }
    }

    /**
     * 保存资金账户
     */
    private fun save() {
        // Rebinding runs before the account save. The detail screen opens only for a new, non-lead
        // account with createdToDetail set.
        launch {
            CapitalBindBookDBHelper2.reBind(capital, bookList)
            CapitalDBHelper.save(isNew, capital, inputAmount)
            if (isNew && !isLead && createdToDetail){
                CapitalDetailActivity.start(this@CapitalEditCreditActivity,
                    capital,
                    fromTotal
                )
            }
            finish()
        }
    }

    /**
     * 过滤信用账户信息
     */
    fun processCredit(): Boolean{
        // Returns false to stop the save.
        val quotaText = et_credit_limit.text.toString()
        //金额校验
        if (quotaText.isNotEmpty() && !RegexUtils.isNumber(quotaText)) {
            calcKeyboard.tvOk.performClick() //为了表达式金额格式化
            return false
        }
        // The days are read back from the text views, and empty text becomes null.
        val billingDayText = tv_billing_day.text.toString()
        val repaymentDayText = tv_repay_day.text.toString()
        credit.quota = quotaText.ifEmpty { null }
        credit.billingDay = billingDayText.ifEmpty { null }
        credit.repaymentDay = repaymentDayText.ifEmpty { null }

        // With no quota and no days, no credit data is kept and creditJson is cleared.
        if (credit.quota == null
            && credit.billingDay == null
            && credit.repaymentDay == null)
        {
            capital.creditJson = ""
            return true
        }

        // The days must be set together. For example, quota "5000" with billing day "5" and no
        // repayment day toasts "请设置还款日" and returns false.
        if (credit.billingDay == null && credit.repaymentDay != null) {
            toast { "请设置账单日" }
            return false
        }
        if (credit.billingDay != null && credit.repaymentDay == null) {
            toast { "请设置还款日" }
            return false
        }
        // isIssue is "1" when the switch is on and null otherwise. The whole Credit is then stored
        // as JSON through Gson.
        credit.isIssue = if (switch_counting_cur_period.isChecked) "1" else null
        capital.creditJson = Gson().toJson(credit)
        return true
    }

    /**
     * 选中图标时，若名称未手动修改过，则以所选名称填充
     */
    fun setNameByClick(name: String) {
        // Setting isNameChangedByClick first makes the name watcher ignore this change, so
        // isNameEdited stays false.
        if (!isNameEdited){
            isNameChangedByClick = true
            et_name.setText(name)
        }

    }


    /**
     * 加载信用账户信息
     */
    private fun reloadCredit(init: Boolean = false) {
        // A null day leaves the text view empty. The switch is checked only when isIssue equals
        // "1".
        val credit = this.credit
        with(credit){
            tv_billing_day.text = billingDay
            tv_repay_day.text = repaymentDay
            if (init){
                et_credit_limit.setText(quota)
            }
            //本期账单消费计入
            switch_counting_cur_period.isChecked = isIssue == "1"
        }

    }

    /**
     * 加载还款日提醒
     */
    fun reloadRemind() {
        // Without a repayment day the reminder row is hidden.
        if (credit.repaymentDay.isNullOrEmpty()){
            ll_repay_day_remind.gone(true)
        }else{
            ll_repay_day_remind.gone(false)

            val remind = credit.remind
            switch_repay_day_remind.isChecked = credit.remind?.isOpen ?: false

            //仅已设置了还款日才可管理还款日提醒
            switch_repay_day_remind.isClickable = remind != null
            switch_repay_day_remind.isEnabled = remind != null
        }
    }


    /**
     * 输入金额处理
     */
    fun reloadAmount() {
        // The sign is carried by view_minus, whose visibility depends on whether the amount is
        // above zero. tv_amount shows the absolute value, so -300.0 and 300.0 print the same
        // digits. The hint appears only for exactly 0.0.
        view_minus.invisible(capital.amount > 0)
        tv_amount.hint = if (capital.amount == 0.0 ) string(0.0) else ""
        tv_amount.text = string(abs(capital.amount))
    }


    /**
     * 展示绑定的账本数量
     */
    fun reloadBookList() {
        // For example, books "A" and "B" give "A等2个账本", while a single book "A" gives "A账本".
        tv_bind_books.text = when(bookList.size){
            0 -> "未设置"
            1 -> "${bookList[0].name}账本"
            else ->  "${bookList[0].name}等${bookList.size}个账本"
        }
    }

    /**
     * 银行列表选择结果返回处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with an OK result is handled. The position defaults to 0 when missing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val isCustom = data.getBooleanExtra("is_custom", false)
            val position = data.getIntExtra("position", 0)
            TLog.e("logcat", "onActivityResult-position:${position}")
            val item = adapter.getItem(position)
            // A custom choice clears bankId and offers an empty name, which only applies while the
            // name is unedited.
            if (isCustom) {
                item.bankId = 0
                setNameByClick("")
            } else {
                // A returned bank sets bankId and offers the bank name. With no bank, the icon
                // reverts to its own typeName.
                val tBank = data.getSerializableExtra("t_bank") as? TBank
                if (tBank == null) {
                    item.bankId = 0
                    setNameByClick(item.typeName)
                } else {
                    item.bankId = tBank.id!!
                    setNameByClick(tBank.name)
                }
            }
            // Redraws only the changed icon so that its bank state shows.
            adapter.notifyItemChanged(position)
        }
    }
}
