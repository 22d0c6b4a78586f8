/*
 * Holds the prompt asking the user to choose a refund account.
 */
package com.drasatro.duck.feature.dialog.dialogs

const val SelectRefundAccountText = "请选择退款账户"
