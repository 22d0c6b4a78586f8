/*
 * Guards adding another capital account by comparing the number of capitals in StaticDataManager
 * with the user's limit. At the limit, VIP users get an alert and others are sent to
 * VIPIntroSingleActivity.
 */
package com.drasatro.duck.util

import android.content.Context

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.StaticDataManager

object VIPUtil {

    fun isCapitalOverCount(context: Context): Boolean {
        val capital = StaticDataManager.getInstance().capitals
        if (capital.size >= UserHelper.getInstance().user.capitalAccountLimitCount) {
            if (VIPHelper.isVIP()) {
                AppDialog.showAlertDialog(
                    context,
                    _title = "账户数量上限",
                    _message = R.string.vip_hint_account_over_count.string()
                )
            } else {
                VIPIntroSingleActivity.start(context, 12)
            }
            // True means the limit was reached and the user has already been shown feedback.
            return true
        }
        return false

    }
}
