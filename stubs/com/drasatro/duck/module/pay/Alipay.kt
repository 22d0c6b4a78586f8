// Stand-in for the app's Alipay payment (com.drasatro.duck.module.pay): Alipay can't be reached here, so a payment
// never goes through and every order answers unpaid; VIP and other paid states change only on the server.
package com.drasatro.duck.module.pay

import android.content.Context
import com.drasatro.duck.data.model.Order
import com.hjq.toast.Toaster

class Alipay(private val context: Context, private val order: Order) {

    /** Pays the order described by the signed order string: answers unpaid. */
    fun payV2(orderInfo: String) {
        unpaid()
    }

    /** Pays an invite reward order (type 14 and its entry id): answers unpaid. */
    fun payV2(payType: Int, orderInfo: String, isVip: Boolean, isInvite: Boolean, id: Any?) {
        unpaid()
    }

    private fun unpaid() {
        Toaster.show("支付未完成")
    }
}
