/*
 * Returns the shared int counter's current value without changing it.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

/**
 *@desc 支出数目计算的Supplier
 */
internal class ExpenseCountSupplier(private val result: Ref.IntRef) : () -> Int {
    override fun invoke(): Int {
        return result.element
    }
}
