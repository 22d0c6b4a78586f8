/*
 * Lists bills of the current account book whose createDate falls between the start and end
 * strings, inclusive. Attribute 3 is dropped unless isOpenCapital() is true, and the result is
 * passed through appendDateLineItem. The bounds are compared as strings, so all dates must share
 * one format.
 */
package com.drasatro.duck.feature.calendar

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.util.ext.appendDateLineItem
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.realAmount
import kotlin.jvm.internal.Ref

/**
 * load 数据
 */
internal class CalendarFragmentRefundableListLoader(
    private val calendarFragment: CalendarFragment,
    private val refundableBills: MutableList<Bill>,
    private val refundableExpense: Ref.DoubleRef,
    private val startUTCDate: Ref.ObjectRef<String>,
    private val endUTCDate: Ref.ObjectRef<String>,
) : () -> List<MultiItemEntity> {
    /**
     * Bills with flag 2 are collected, and their realAmount summed, before the date check, so they
     * are counted whatever their date. Each call adds them again.
     */
    override fun invoke() = calendarFragment.dataManager.bills.filter {
        (it.accountBookId == calendarFragment.dataManager.book?.localId).also { sameAccount ->
            if (sameAccount && it.public1.hasFlags(2)) {
                refundableBills.add(it)
                refundableExpense.element += it.realAmount
            }
        } && it.createDate.compareTo(startUTCDate.element).let { left -> left >= 0 && it.createDate.compareTo(endUTCDate.element) <= 0 } && (isOpenCapital() || it.attribute != 3)
    }.appendDateLineItem()
}
