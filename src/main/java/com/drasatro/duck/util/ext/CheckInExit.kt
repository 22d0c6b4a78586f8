/*
 * Validates bills, recurring bills and capital accounts before they are saved. Each returns a Pair
 * whose first value says whether the input passed and whose second carries the message to show,
 * empty on success. Bill and CycleBill share one rule chain: an amount ceiling first. Then, for
 * attribute 3, both transfer accounts must be set and a per-type amount check is chosen by
 * DuckCalcHelper.getTransferType. For attributes 1 and 2 a category is required, and any other
 * attribute passes. The check* functions below instead return a Boolean and show a toast
 * themselves when input fails.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast

/**
 * The first failing rule wins, since when takes the first matching branch; childAttr is handed to
 * getTransferType and defaults to 1.
 */
fun Bill.checkIn(childAttr: Int = 1): Pair<Boolean, String> {
    TLog.e("logcat", "------- bill-check-in --------")
    TLog.e("logcat", "bill.amount:${amount}")
    TLog.e("logcat", "bill.attribute:${attribute}")
    TLog.e("logcat", "bill.transferFrom:${transferFrom}")
    TLog.e("logcat", "bill.transferTo:${transferTo}")
    TLog.e("logcat", "bill.categoryId:${categoryId}")
    TLog.e("logcat", "bill.capitalAccountId:${capitalAccountId}")
    TLog.e("logcat", "------- bill-check-in --------")

    return when {
        amount > 999999999 -> {
            Pair(false, "金额太大了")
        }
        // Both accounts are checked for null or empty before getTransferType runs, so from here it
        // only receives filled-in transferFrom and transferTo values.
        attribute == 3 -> {
            when {
                transferFrom.isNullOrEmpty() -> Pair(false, "请选择转出账户")
                transferTo.isNullOrEmpty() -> Pair(false, "请选择转入账户")
                else -> {
                    when (
                        DuckCalcHelper.getTransferType(
                            transferFrom,
                            transferTo,
                            childAttr
                        )
                    ) {
                        1 -> {
                            if (amount < 0) Pair(false, "转账金额需大于或等于0") else Pair(true, "")
                        }
                        // For types 2 and 4 childAmount may equal amount but not exceed it: amount
                        // 100 with childAmount 100 passes, with childAmount 120 it fails.
                        2 -> {
                            if (childAmount > amount) Pair(
                                false,
                                "收款金额需大于或等于利息"
                            ) else Pair(true, "")
                        }
                        3 -> {
                            if (amount < 0) Pair(false, "转账金额需大于或等于0") else Pair(true, "")
                        }
                        4 -> {
                            if (childAmount > amount) Pair(
                                false,
                                "还款金额需大于或等于利息"
                            ) else Pair(true, "")
                        }
                        5 -> {
                            if (amount < 0) Pair(false, "转账金额需大于或等于0") else Pair(true, "")
                        }
                        else -> {
                            // Any other type value lands here. Both amounts being zero is
                            // rejected, and otherwise childAmount may not exceed amount, so amount
                            // 0 with childAmount 0 fails while amount 50 with childAmount 0
                            // passes.
                            when {
                                childAmount == 0.0 && amount == 0.0 -> {
                                    Pair(false, "金额不能等于0")
                                }
                                childAmount > amount -> {
                                    Pair(false, "转账金额需大于或等于手续费")
                                }
                                else -> {
                                    Pair(true, "")
                                }
                            }
                        }
                    }
                }
            }
        }
        // Attribute 1 and 2 bills only need a category; capitalAccountId is logged above but not
        // checked.
        attribute == 1 || attribute == 2 -> {
            when {
                categoryId.isNullOrEmpty() -> Pair(false, "请选择一个分类")
                else -> Pair(true, "")
            }
        }
        else -> Pair(true, "")
    }
}

/**
 * Runs the same rules as Bill.checkIn after two extra early returns, and childAttr has no default
 * here, so callers must pass it.
 */
fun CycleBill.checkIn(childAttr: Int): Pair<Boolean, String> {
    TLog.e("logcat", "------- bill-check-in --------")
    TLog.e("logcat", "bill.amount:${amount}")
    TLog.e("logcat", "bill.attribute:${attribute}")
    TLog.e("logcat", "bill.transferFrom:${transferFrom}")
    TLog.e("logcat", "bill.transferTo:${transferTo}")
    TLog.e("logcat", "bill.categoryId:${categoryId}")
    TLog.e("logcat", "bill.capitalAccountId:${capitalAccountId}")
    TLog.e("logcat", "------- bill-check-in --------")

    when {
        amount > 999999999.0 -> return Pair(false, "金额太大了")
        // A cycle of 0 always fails, and cycle 6 fails only when cycleJson is null or empty; any
        // other cycle value passes this step.
        cycle == 0 || (cycle == 6 && cycleJson.isNullOrEmpty()) -> return Pair(false, "请添加重复周期")
   }
    return if (attribute == 3) {
        when {
            transferFrom.isNullOrEmpty() -> Pair(false, "请选择转出账户")
            transferTo.isNullOrEmpty() -> Pair(false, "请选择转入账户")
            else -> {
                when (DuckCalcHelper.getTransferType(transferFrom, transferTo, childAttr)) {
                    1 -> {
                        if (amount < 0) Pair(false, "转账金额需大于或等于0") else Pair(true, "")
                    }
                    2 -> {
                        if (childAmount > amount) Pair(false, "收款金额需大于或等于利息") else Pair(true, "")
                    }
                    3 -> {
                        if (amount < 0) Pair(false, "转账金额需大于或等于0") else Pair(true, "")
                    }
                    4 -> {
                        if (childAmount > amount) Pair(false, "还款金额需大于或等于利息") else Pair(true, "")
                    }
                    5 -> {
                        if (amount < 0) Pair(false, "转账金额需大于或等于0") else Pair(true, "")
                    }
                    else -> {
                        when {
                            childAmount == 0.0 && amount == 0.0 -> {
                                Pair(false, "金额不能等于0")
                            }
                            childAmount > amount -> {
                                Pair(false, "转账金额需大于或等于手续费")
                            }
                            else -> {
                                Pair(true, "")
                            }
                        }
                    }
                }
            }
        }
    } else if (attribute == 1 || attribute == 2) {
        when {
            categoryId.isNullOrEmpty() -> Pair(false, "请选择一个分类")
            else -> Pair(true, "")
        }
    } else {
        Pair(true, "")
    }
}

/**
 * Looks through StaticDataManager's capitals list for the duplicate-name check, so the result
 * depends on what that list holds at call time.
 */
fun CapitalAccount.checkIn(): Pair<Boolean, String> {
    val manager = StaticDataManager.getInstance()
    return when {
        name.isNullOrEmpty()-> Pair(false, "请输入账户名称")
        // An iconId of 0 counts as no icon chosen.
        iconId == 0L-> Pair(false, "请选择账户图标")
        // another account already uses this name
        manager.capitals.firstOrNull {
            // Skipping the entry with the same localId lets an account that is being edited keep
            // its own name.
            it.name == name && it.localId != localId
        } !=null-> Pair(false, string(R.string.hint_input_other_capital_account_name))
        else -> Pair(true, "")
    }
}

/**
 * Returns whether the regex accepts the email and shows a toast only on failure, so callers just
 * branch on the result.
 */
fun checkEmail(email: String):Boolean{
    val isEmail = RegexUtils.isEmail(email)
    if (!isEmail) toast(R.string.toast_enter_correct_email)
    return isEmail
}

fun checkPhone(phone: String):Boolean{
    val isPhone= RegexUtils.isMobileSimple(phone)
    if (!isPhone) toast(R.string.toast_enter_correct_phone)
    return isPhone
}

/**
 * Accepts any non-empty code; its length and characters are not checked.
 */
fun checkCode(code: String):Boolean{
    val isCode= code.isNotEmpty()
    if (!isCode) toast {
        "请输入验证码"
    }
    return isCode
}

fun checkContent(code: String):Boolean{
    val isNotEmpty= code.isNotEmpty()
    if (!isNotEmpty) toast(R.string.hint_input_content)
    return isNotEmpty
}

/**
 * Empty and too-short passwords get separate toasts, and six or more characters pass, so "abcdef"
 * returns true and "abc" returns false.
 */
fun checkPassword(password: String):Boolean{
    if (password.isEmpty()) {
        toast(R.string.hint_input_password)
    } else if (password.length < 6) {
        toast(R.string.toast_enter_correct_password)
    } else {
        return true
    }
    return false
}

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("checkInOf")
fun checkIn(bill: Bill, childAttr: Int = 1): Pair<Boolean, String> = bill.checkIn(childAttr)

/**
 * Shares the JVM name with the Bill overload above; the two stay distinct on the JVM because their
 * parameter types differ.
 */
@JvmName("checkInOf")
fun checkIn(capital: CapitalAccount): Pair<Boolean, String> = capital.checkIn()
