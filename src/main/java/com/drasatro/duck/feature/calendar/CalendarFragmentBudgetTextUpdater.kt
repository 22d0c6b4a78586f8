/*
 * Copies the current contents of three shared string holders into the key1, key2 and value2 text
 * views. It reads them at call time, so run it only after the holders have been written.
 */
package com.drasatro.duck.feature.calendar

import kotlin.jvm.internal.Ref

internal class CalendarFragmentBudgetTextUpdater(
    private val calendarFragment: CalendarFragment,
    private val key1: Ref.ObjectRef<String>,
    private val key2: Ref.ObjectRef<String>,
    private val value2: Ref.ObjectRef<String>,
) : () -> Unit {
    override fun invoke() {
        calendarFragment.tvKey1.text = key1.element
        calendarFragment.tvKey2.text = key2.element
        calendarFragment.tvValue2.text = value2.element
    }
}
