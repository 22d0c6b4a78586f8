/*
 * Turns bill lists into flat lists for a multi-type list view, where each group of bills is
 * preceded by a date header entity (BillDate or BillDate2) carrying that group's in and out
 * totals. getList and addDateItemSortedByAmount group only adjacent bills on the same day, so the
 * input must already be ordered by date for each day to form one group. The addDateItem overloads
 * group by the first eight characters of the localized createDate and keep groups in order of
 * first appearance. Totals are accumulated with the util add; the header's date comes from the
 * first item of its group.
 */
package com.drasatro.duck.feature.common

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillDate
import com.drasatro.duck.data.model.BillDate2
import com.drasatro.duck.data.model.CapitalType
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.util.add
import com.drasatro.duck.util.isSameDay
import com.drasatro.duck.util.local
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.getAmountOffset2
import com.drasatro.duck.util.ext.isRefundable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

//账单列表
object BillListProvider {
    /**
     * With no accountId the totals follow each bill's attribute; with an accountId they follow
     * whether money moved out of or into that account.
     */
    fun getList(bills: List<Bill>, accountId: String? = null): MutableList<MultiItemEntity> {
        val list = mutableListOf<MultiItemEntity>()
        val allSubList = mutableListOf<ArrayList<Bill>>()

        val capitalAccount = accountId?.let { CapitalAccountDBHelper.queryById(it)}
        // capital is null when there is no account or it is not a debt type, true for a debt
        // account whose type is BORROW, and false for any other debt type.
        val capital = if (capitalAccount != null && CapitalType.isDebt(capitalAccount.type))  capitalAccount.type == CapitalAccountType.BORROW.value else null
        // Bills with attribute 3 are dropped unless the user has isOpenCapital enabled.
        val shownBills = bills.filter { UserHelper.getInstance().isOpenCapital || it.attribute != 3 }
        shownBills.forEachIndexed { index, it ->
            if (index == 0) {
                val subList = arrayListOf(it)
                allSubList.add(subList)
            } else {
                // Each bill is compared only with the previous shown bill, so same-day bills
                // separated by another day start a second group with its own header.
                if (isSameDay(local(it.createDate), shownBills[index-1].createDate?.let { local(it) })) {
                    allSubList.last().add(it)

                } else {
                    val subList = arrayListOf(it)
                    allSubList.add(subList)
                }
            }
        }

        allSubList.forEach {
            val billDate = BillDate()
            it.forEach { bill ->
                if (accountId == null) { //全部流水
                    // Attribute 1 adds to expend and 2 to earning; for attribute 3 only the
                    // attached feeBill's amount counts as expend, and other attributes add
                    // nothing.
                    when (bill.attribute) {
                        1 -> billDate.expendAmount = billDate.expendAmount add bill.amount
                        2 -> billDate.earningAmount = billDate.earningAmount add bill.amount
                        3 -> {
                            bill.feeBill?.let {
                                billDate.expendAmount = billDate.expendAmount add it.amount
                            }
                        }
                    }
                } else { //账户流水（或债务账户）

                    if (capital == null) {   //账户流水
                        when  {
                            //转出
                            bill.transferFrom == accountId -> {
                                billDate.expendAmount = bill.amount add billDate.expendAmount
                            }
                            bill.transferTo == accountId -> {
                                billDate.earningAmount = bill.amount add billDate.earningAmount
                            }
                        }

                    } else { //债务账户
                        // For a BORROW-type debt account the directions are swapped: money leaving
                        // the account counts as earning and money arriving counts as expend.
                        if (capital == true) { //账户是欠款
                            when {
                                //转出
                                bill.transferFrom == accountId -> {
                                    billDate.earningAmount = bill.amount add billDate.earningAmount
                                }

                                bill.transferTo == accountId -> {
                                    billDate.expendAmount = bill.amount add billDate.expendAmount
                                }
                            }
                        } else { //账户是借款
                            when  {
                                //转出
                                bill.transferFrom == accountId -> {
                                    billDate.expendAmount = bill.amount add billDate.expendAmount
                                }
                                bill.transferTo == accountId -> {
                                    billDate.earningAmount = bill.amount add billDate.earningAmount
                                }
                            }
                        }
                    }
                }
            }
            // The header is followed directly by the bills of its group, so each header sits above
            // the rows it sums.
            billDate.updateDate = it[0].createDate
            list.add(billDate)
            list.addAll(it)
        }

        return list
    }

    fun addDateItem(list: List<Bill>): MutableList<MultiItemEntity> {
        val listOfBill = mutableListOf<MultiItemEntity>()

        list.groupBy {
            local(it.createDate).substring(0, 8)
        }.forEach { (_, list) ->
            val billDate = BillDate2()
            list.forEach { bill ->
               val value =  bill.getAmountOffset()
                if (value > 0.0) {
                    billDate.inAmount = billDate.inAmount add value
                } else {
                    billDate.outAmount = billDate.outAmount add abs(value)
                }
            }
            billDate.date = list[0].createDate

            listOfBill.add(billDate)
            listOfBill.addAll(list)
        }

        return listOfBill
    }

    fun addDateItem(list: List<RTAmountWrapper<*>>, capitalId: String, capitalType: Int = 0): MutableList<MultiItemEntity> {
        val listOfBill = mutableListOf<MultiItemEntity>()

        // Reversing first flips both the order of the groups and the order within each group, so
        // list[0] below is the first item of the reversed input.
        list.reversed().groupBy {
            local(it.createDate).substring(0, 8)
        }.forEach { (_, list) ->

            val billDate = BillDate2()
            // These flags record whether a side contains ordinary bills (Flow), attribute-3 bills
            // (Modify), or both, and they decide the header labels.
            var isInJustModify = false
            var isInJustFlow = false
            var isOutJustModify = false
            var isOutJustFlow = false

            list.forEach {
                val data = it.item
                // Wrappers whose item is not a Bill are still listed under the header but add
                // nothing to the totals or flags.
                if (data is Bill) {
                    val value =  data.getAmountOffset2(capitalId)
                    if (value > 0.0) {
                        billDate.inAmount = billDate.inAmount add value
                        if (data.attribute == 3) {
                            // An attribute-3 bill with children marks both flags, so on its own it
                            // already yields the mixed label.
                            if (!data.childList.isNullOrEmpty()) isInJustFlow = true
                            isInJustModify = true
                        } else {
                            isInJustFlow = true
                        }
                    }else {
                        // Refundable bills with a non-positive offset are left out of outAmount
                        // and do not set the out flags.
                        if (!data.isRefundable()) {
                            billDate.outAmount = billDate.outAmount add abs(value)
                            if (data.attribute == 3) {
                                if (!data.childList.isNullOrEmpty()) isOutJustFlow = true
                                isOutJustModify = true
                            } else {
                                isOutJustFlow = true
                            }
                        }
                    }
                }
            }
            // For example, one ordinary income bill plus one attribute-3 bill without children
            // gives "流入". Only attribute-3 bills give a label chosen by capitalType (5 and 6 have
            // their own wording). If neither flag is set, inStr is left unchanged.
            if (isInJustFlow && isInJustModify) {
                billDate.inStr = "流入"
            } else if (isInJustFlow && !isInJustModify) {
                billDate.inStr = "收入"
            } else if (!isInJustFlow && isInJustModify) {
                billDate.inStr = when (capitalType) {
                    5 -> "还款"
                    6 -> "借出"
                    else -> "转入"
                }
            }

            // Same choice for the outflow side, where capitalType 5 and 6 map to their own
            // wording.
            if (isOutJustFlow && isOutJustModify) {
                billDate.outStr = "流出"
            } else if (isOutJustFlow && !isOutJustModify) {
                billDate.outStr = "支出"
            } else if (!isOutJustFlow && isOutJustModify) {
                billDate.outStr = when (capitalType) {
                    5 -> "借入"
                    6 -> "收款"
                    else -> "转出"
                }
            }

            billDate.date = list[0].createDate

            listOfBill.add(billDate)
            listOfBill.addAll(list)
        }

        return listOfBill
    }

    /**
     * Runs on Dispatchers.Default. It uses the same adjacent same-day grouping as getList, but
     * each total comes from the sign of getAmountOffset rather than from attribute or account
     * direction.
     */
    suspend fun addDateItemSortedByAmount(list: List<Bill>): MutableList<MultiItemEntity> = withContext(Dispatchers.Default) {

        val newLists = mutableListOf<ArrayList<Bill>>()
        val listOfBill = mutableListOf<MultiItemEntity>()

        list.forEachIndexed { index, it ->
            if (index == 0) {
                val subList = arrayListOf(it)
                newLists.add(subList)
            } else {
                // A null createDate on the previous bill passes null to isSameDay.
                if (isSameDay(local(it.createDate), list[index-1].createDate?.let { local(it) })) {
                    newLists.last().add(it)

                } else {
                    val subList = arrayListOf(it)
                    newLists.add(subList)
                }
            }
        }
        newLists.forEach {
            val billDate = BillDate2()
            it.forEach { bill ->
                val value =  bill.getAmountOffset()
                if (value > 0.0) {
                    billDate.inAmount = billDate.inAmount add value
                } else {
                    billDate.outAmount = billDate.outAmount add abs(value)
                }
            }
            billDate.date = it[0].createDate

            listOfBill.add(billDate)
            listOfBill.addAll(it)
        }
        return@withContext listOfBill
    }

}
