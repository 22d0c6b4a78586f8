/*
 * Returns, on each call, a fixed Chinese message saying a same-named tag exists.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object DuplicateTagHint : () -> String {
    override fun invoke(): String = "已存在相同名称的标签"
}
