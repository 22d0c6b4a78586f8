/*
 * Lambda returning the current user's isOpenAnnualReport value, read from UserHelper, as a String.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.common.UserHelper

val DialogTestListener41 = { UserHelper.getInstance().user.isOpenAnnualReport.toString() }
