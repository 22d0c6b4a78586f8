/*
 * Feature switches read from the current user in UserHelper; a feature counts as open only when
 * its field equals exactly 1, so 0 or any other value means closed.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.common.UserHelper

fun isOpenWish(): Boolean {
    return 1 == UserHelper.getInstance().user.isOpenWish
}

fun isOpenSecondary(): Boolean {
    return 1 == UserHelper.getInstance().user.isOpenSecondary
}

fun isOpenCapital(): Boolean {
    return 1 == UserHelper.getInstance().user.isOpenCapital
}

fun isOpenAnnualReport(): Boolean {
    return 1 == UserHelper.getInstance().user.isOpenAnnualReport
}

fun isOpenBudget(): Boolean {
    return 1 == UserHelper.getInstance().user.isOpenBudget
}
