/*
 * Returns a fixed text: refund count within one bill reached limit.
 */
package com.drasatro.duck.feature.bill

internal object BillDetailInitListener53 : () -> String {
    override fun invoke(): String {
        return "单笔账单内的退款数量已达上限"
    }
}
