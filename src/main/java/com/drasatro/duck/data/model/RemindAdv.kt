package com.drasatro.duck.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 还款/收款提醒 of a credit card or debt, stored inside the account's creditJson or debt JSON
 * under "remind". aheadCount is how many days before the due day the calendar event fires.
 */
@Parcelize
data class RemindAdv(
    var hour: Int = 0,
    var minute: Int = 0,
    var aheadCount: Int = 0,
    var slogan: String = "",
    var isOpen: Boolean = true
) : Parcelable
