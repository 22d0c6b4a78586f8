/*
 * Exposes the shared int reference's current value as a no-argument function.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

/**
 *@desc 收入数目计算的supplier
 */
internal class IncomeCountSupplier(private val result: Ref.IntRef) : () -> Int {
    override fun invoke(): Int {
        return result.element
    }
}
