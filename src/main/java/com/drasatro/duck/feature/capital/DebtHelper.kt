/*
 * Classifies a transfer bill by the types of the two accounts it moves money between, and maps
 * that class to an icon, a colour and a label. The source account is checked before the
 * destination, so a transfer from a BORROW account to a LEND account counts as BORROW_IN. If
 * neither lookup returns a BORROW or LEND account, including when both return null, the result is
 * code 1, a plain transfer, which has no named constant.
 */
package com.drasatro.duck.feature.capital

import com.drasatro.duck.R
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.helper.CapitalAccountDBHelper

object DebtHelper {
    const val LEND_IN = 5 //收款
    const val LEND_OUT = 4 //借出
    const val BORROW_IN = 2 //借入
    const val BORROW_OUT = 3 //还款
    //借入 借出标记
    const val BORROW_IN_STR = "借入"
    const val BORROW_OUT_STR = "还款"
    const val LEND_OUT_STR = "借出"
    const val LEND_IN_STR = "收款"

    /**
     * Both accounts are queried on each call, so getTransferRes(bill) also costs two lookups.
     */
    fun getType(bill: Bill): Int {
        val from = CapitalAccountDBHelper.queryByIdFilterDelete(bill.transferFrom)
        val to = CapitalAccountDBHelper.queryByIdFilterDelete(bill.transferTo)
        return if (from != null && from.type == CapitalAccountType.BORROW.value) {
            BORROW_IN //借入
        } else if (from != null && from.type == CapitalAccountType.LEND.value) {
            LEND_IN //收款
        } else if (to != null && to.type == CapitalAccountType.BORROW.value) {
            BORROW_OUT //还款
        } else if (to != null && to.type == CapitalAccountType.LEND.value) {
            LEND_OUT //借出
        } else {
            1 //转账
        }
    }

    /**
     * Uses the same order of checks as getType. The second value is the matched debt account, or
     * null for a plain transfer.
     */
    fun getTypeAndAccount(bill: Bill): Pair<Int,CapitalAccount?> {
        val from = CapitalAccountDBHelper.queryByIdFilterDelete(bill.transferFrom)
        val to = CapitalAccountDBHelper.queryByIdFilterDelete(bill.transferTo)
        return if (from != null && from.type == CapitalAccountType.BORROW.value) {
            Pair(BORROW_IN,from) //借入
        } else if (from != null && from.type == CapitalAccountType.LEND.value) {
            Pair(LEND_IN,from) //收款
        } else if (to != null && to.type == CapitalAccountType.BORROW.value) {
            Pair(BORROW_OUT,to) //还款
        } else if (to != null && to.type == CapitalAccountType.LEND.value) {
            Pair(LEND_OUT,to) //借出
        } else {
            Pair(1,null) //转账
        }
    }

    fun getTransferRes(bill: Bill): Pair<Int, Int> {
        return getTransferRes(getType(bill))
    }

    /**
     * Any code other than the four debt codes, including 1, gets the transfer icon and colour.
     */
    fun getTransferRes(type: Int): Pair<Int, Int> {
        return when (type) {
            BORROW_IN //借入
            -> Pair(R.mipmap.ic_debt_borrow_in, R.color.borrow_in)
            BORROW_OUT //还款
            -> Pair(R.mipmap.ic_debt_borrow_out, R.color.borrow_out)
            LEND_IN //收款
            -> Pair(R.mipmap.ic_debt_lend_in, R.color.lend_in)
            LEND_OUT //借出
            -> Pair(R.mipmap.ic_debt_lend_out, R.color.lend_out)
            else -> Pair(R.mipmap.ic_transfer, R.color.blue_6186FF) // 转账
        }
    }

    /**
     * Unknown codes fall back to the transfer label, matching the fallback in getTransferRes.
     */
    fun getTransferStr(type: Int): String {
        return when (type) {
            BORROW_IN //借入
            -> BORROW_IN_STR
            BORROW_OUT //还款
            -> BORROW_OUT_STR
            LEND_IN //收款
            -> LEND_IN_STR
            LEND_OUT //借出
            -> LEND_OUT_STR
            else -> "转账"
        }
    }
}
