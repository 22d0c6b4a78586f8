/*
 * A stateless provider shaped like EndBeforeStartMessage that returns one fixed Chinese message.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object FutureStartDateMessage : () -> String {
    override fun invoke(): String = "起始日请选择未来日期"
}
