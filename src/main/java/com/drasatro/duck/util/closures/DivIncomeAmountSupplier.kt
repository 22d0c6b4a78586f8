/*
 * Exposes the shared double reference's current value as a no-argument function.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

/**
 *@desc 自动分帐计算的结果
 */
internal class DivIncomeAmountSupplier(private val result: Ref.DoubleRef) : () -> Double {
    override fun invoke(): Double {
        return result.element
    }
}
