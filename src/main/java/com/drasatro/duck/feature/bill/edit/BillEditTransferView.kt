/*
 * Lets the user pick an outgoing and an incoming account for a transfer-style bill, and shows the
 * entered amount with an adjusted amount line under it. initByType sets the icon, colour, label
 * and prefix, and for types 3 to 6 it locks one account side and the swap arrow. Picks from
 * clickCapital or the arrow go into fromId and toId. reloadCapital then looks them up in
 * dataManager.capitalMap, clears any id not bound to book, and ends in reloadAmount. Setting
 * childBillAmount or calling setAmount also reruns reloadAmount.
 */
package com.drasatro.duck.feature.bill.edit

import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.isBind
import com.drasatro.duck.util.ext.setCapital

import kotlinx.android.synthetic.main.fragment_bill_edit_transfer.view.*
import kotlinx.coroutines.launch

// 转账的view
class BillEditTransferView @JvmOverloads constructor(
    private val context_: BaseActivity2, val isCycleBill: Boolean = false
) : ConstraintLayout(context_) {

    val dataManager = StaticDataManager.getInstance()

    var book: Book? = dataManager.book

    /**
     * Text put before the computed amount in tv_real_amount; initByType replaces it.
     */
    var prefix = "实际还款"

    /**
     * Passed with fromId and toId to DuckCalcHelper.getTransferType, whose result chooses between
     * add and sub in reloadAmount.
     */
    var childAttr = 1

    /**
     * The real-amount line appears only when this is above zero. The setter reruns reloadAmount,
     * but the initial 0.0 is stored without calling it.
     */
    var childBillAmount = 0.0
        set(value) {
            field = value
            reloadAmount()
        }

    init {
        // Inflates with attachToRoot true, so the synthetic view ids used below resolve inside
        // this layout.
        LayoutInflater.from(context_).inflate(R.layout.fragment_bill_edit_transfer, this, true)
        tv_name.setTextColor(SkinManager.textOnBg())
        tv_amount.setTextColor(SkinManager.textOnBg())
        tv_real_amount.setTextColor(SkinManager.textOnBg())
        reloadCapital()
        initListener()
    }

    /**
     * Keeps fromId or toId only if that localId is in the new book's capital list, and sets
     * missing ones to null. It does not redraw the account views, so callers must call
     * reloadCapital to show the change.
     */
    fun changeBook(book: Book) {
        this.book = book
        var fromExist = false
        var toExist = false
        getCapitalList(book, false).forEach {
            if (it.localId == fromId) fromExist = true
            else if (it.localId == toId) toExist = true
        }
        TLog.e("logcat", "fromExist:$fromExist -- toExist:$toExist")
        if (!fromExist) fromId = null
        if (!toExist) toId = null
    }

    fun initByType(type: Int) {

        // Types 3 to 6 disable one account side and grey out and disable the swap arrow. Any other
        // type leaves both sides and the arrow usable.
        val (icon, color, name) = when (type) {
            3 -> {
                // 借入
                view_transfer_out.isEnabled = false
                iv_transfer_arrow.drawable.tint(color(R.color.gray_AAAAAA))
                iv_transfer_arrow.isEnabled = false
                Triple(R.mipmap.ic_debt_borrow_in, color(R.color.borrow_in), "借入")
            }
            4 -> {
                view_transfer_in.isEnabled = false
                iv_transfer_arrow.drawable.tint(color(R.color.gray_AAAAAA))
                iv_transfer_arrow.isEnabled = false
                Triple(R.mipmap.ic_debt_borrow_out, color(R.color.borrow_out), "还款")
            }
            5 -> {
                // 借出
                view_transfer_in.isEnabled = false
                iv_transfer_arrow.drawable.tint(color(R.color.gray_AAAAAA))
                iv_transfer_arrow.isEnabled = false
                Triple(R.mipmap.ic_debt_lend_out, color(R.color.lend_out), "借出")
            }
            6 -> {
                view_transfer_out.isEnabled = false
                iv_transfer_arrow.drawable.tint(color(R.color.gray_AAAAAA))
                iv_transfer_arrow.isEnabled = false
                Triple(R.mipmap.ic_debt_lend_in, color(R.color.lend_in), "收款")
            }
            else -> { // 转账
                Triple(R.mipmap.ic_transfer, color(R.color.blue_6186FF), "转账")
            }
        }
        iv_icon.setImageResource(icon)
        iv_icon.drawable.tint(SkinManager.textOnBg())
        panel.background.tint(color)
        tv_name.text = name

        prefix = when (type) {
            3, 4 -> "归还借款"
            5, 6 -> "收回借款"
            else -> "实际到账"
        }
    }

    // 设置金额并刷新实际金额
    fun setAmount(amount: String) {
        tv_amount.text = amount
        reloadAmount()
    }

    // 有子账单金额时按转账类型计算并显示实际金额
    fun reloadAmount() {
        // With no positive child amount, the real line is hidden and tv_amount goes back to the
        // larger 21sp size.
        if (childBillAmount > 0) {
            val amount = tv_amount.text.toString()
            // If the text fails RegexUtils.isAmount, tv_real_amount keeps its old text but is
            // still shown.
            if (RegexUtils.isAmount(tv_amount.text.toString())) {
                // Results 1, 3 and 5 combine the entered amount and childBillAmount with add.
                // Results 2, 4 and any other value use sub.
                val realAmount = when (DuckCalcHelper.getTransferType(fromId, toId, childAttr)) {
                    1 -> add(amount.toDouble(), childBillAmount).string()
                    2 -> sub(amount.toDouble(), childBillAmount).string()
                    3 -> add(amount.toDouble(), childBillAmount).string()
                    4 -> sub(amount.toDouble(), childBillAmount).string()
                    5 -> add(amount.toDouble(), childBillAmount).string()
                    else -> sub(amount.toDouble(), childBillAmount).string()
                }
                tv_real_amount.text = "$prefix $realAmount"
            }
            tv_amount.textSize = 18f
            tv_real_amount.gone(false)
        } else {
            tv_amount.textSize = 21f
            tv_real_amount.gone(true)
        }
    }

    private fun clickCapital(isFrom: Boolean) {
        // A none choice is requested only for non-cycle bills.
        CapitalDialog.showCapitalListDialog(
            context_, book!!, showNone = !isCycleBill
        ) {
            // Rejects the account already chosen on the other side and leaves both ids unchanged.
            // A null choice is never rejected here.
            if (it != null && ((isFrom && it.localId == toId) || (!isFrom && it.localId == fromId))) {
                toast { "转入账户不能与转出账户相同" }
                return@showCapitalListDialog
            }
            if (isFrom) {
                fromId = it?.localId
            } else {
                toId = it?.localId
            }
            reloadCapital()
        }
    }

    /**
     * Every assignment goes through this setter and is logged, including the clearing in
     * reloadCapital.
     */
    var fromId: String? = null
        set(value) {
            field = value
            TLog.e("logcat", "******* fromId-value:$value")
        }

    var toId: String? = null

    fun initListener() {

        // 点击转入账户
        view_transfer_in.setOnClickListener {
            clickCapital(false)
        }

        // 点击转出账户
        view_transfer_out.setOnClickListener {
            clickCapital(true)
        }

        // 点击转入转出箭头，切换
        iv_transfer_arrow.setOnClickListener {
            // Swaps the ids through a temporary, then reloadCapital checks both against book
            // again.
            val temp = toId
            toId = fromId
            fromId = temp
            reloadCapital()
        }
    }

    fun reloadCapital() {
        if (book == null) return
        // The work is handed to context_.launch, so the views may not be updated yet when this
        // returns.
        context_.launch {
            // 刷新转出账户
            val fromCapital = dataManager.capitalMap[fromId]
            TLog.e("logcat", "******* fromId:$fromId")
            // An account is shown only if it is in capitalMap and isBind reports it bound to the
            // current book. Otherwise the id is dropped and the placeholder text and add icon come
            // back.
            if (fromCapital != null && fromCapital.isBind(book!!.localId)) {
                tv_transfer_out.text = fromCapital.name
                // The "+" goes: the icon, loaded later (or never), would otherwise leave it on a picked account.
                iv_transfer_out.setImageDrawable(null)
                iv_transfer_out.setCapital(fromCapital)
            } else {
                // Clearing the id, not just the label, keeps fromId in step with the screen and
                // with the transfer type that reloadAmount computes.
                fromId = null
                tv_transfer_out.text = "转出账户"
                iv_transfer_out.setImageResource(R.mipmap.ic_add_transfer_account)
                iv_transfer_out.drawable.tint(SkinManager.black())
            }

            // 刷新转入账户
            val toCapital = dataManager.capitalMap[toId]
            TLog.e("logcat", "reloadCapital ${toCapital == null} -- ${toCapital?.isBind(book!!.localId)}  -- $toId --- $toCapital")
            if (toCapital != null && toCapital.isBind(book!!.localId)) {
                tv_transfer_in.text = toCapital.name
                iv_transfer_in.setImageDrawable(null)
                iv_transfer_in.setCapital(toCapital)
            } else {
                toId = null
                tv_transfer_in.text = "转入账户"
                iv_transfer_in.setImageResource(R.mipmap.ic_add_transfer_account)
                iv_transfer_in.drawable.tint(SkinManager.black())
            }
            // Runs last, so the transfer type is computed from the ids after any were cleared
            // above.
            reloadAmount()
        }
    }
}
