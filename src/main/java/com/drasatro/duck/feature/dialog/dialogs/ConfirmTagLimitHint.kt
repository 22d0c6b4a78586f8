/*
 * Returns, on each call, a fixed Chinese message saying the tag limit is reached.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object ConfirmTagLimitHint : () -> String {
    override fun invoke() = "标签数量已达上限"
}
