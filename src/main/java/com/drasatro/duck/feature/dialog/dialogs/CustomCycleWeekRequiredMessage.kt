/*
 * Supplies the toast text shown when a weekly cycle is confirmed with no weekday chosen.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object CustomCycleWeekRequiredMessage : Function0<String> {

    override fun invoke(): String = "请至少选择一个星期"
}
