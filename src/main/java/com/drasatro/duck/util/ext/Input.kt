/*
 * Validates nullable input strings, returning null when the text is acceptable and otherwise the
 * message to show. Emptiness is always checked first.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.R
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.string

fun String?.checkAccount(): String? {
    return when {
        this.isNullOrEmpty() -> string(R.string.toast_enter_account_name)
        // && binds tighter than ||, so text passes either as a number that is also a simple mobile
        // number, or as an email.
        RegexUtils.isNumber(this) && RegexUtils.isMobileSimple(this) || RegexUtils.isEmail(this) -> null
        else -> string(R.string.toast_enter_correct_account_name)
    }
}

fun String?.checkAmount(): String? {
    return when {
        this.isNullOrEmpty() -> "请输入金额"
        !RegexUtils.isAmount(this) -> "请输入正确的金额"
        else -> null
    }
}

fun String?.checkPassword(): String? {
    return when {
        this.isNullOrEmpty() -> string(R.string.toast_enter_password)
        this.length < 6 -> string(R.string.toast_enter_correct_password)
        else -> null
    }
}
