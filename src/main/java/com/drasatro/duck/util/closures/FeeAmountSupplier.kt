/*
 * Reads the fee total from the shared double reference without modifying it.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

/**
 *@desc 手续费计算的Supplier
 */
internal class FeeAmountSupplier(private val result: Ref.DoubleRef) : () -> Double {
    override fun invoke(): Double {
        return result.element
    }
}
