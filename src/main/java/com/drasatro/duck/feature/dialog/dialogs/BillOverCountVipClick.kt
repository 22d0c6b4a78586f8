/*
 * Click handler that logs the bill-popup VIP event, then opens the VIP screen with the pay source
 * VIPHelper returns for 2.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.UMUtils

internal class BillOverCountVipClick(private val context: Context) : (View) -> Unit {
    override fun invoke(it: View) {
        UMUtils.onEvent("pop_bill_vip")
        VIPActivity.start(context, VIPHelper.getPayFrom(2))
    }
}
