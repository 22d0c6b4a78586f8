/*
 * Exposes a shared DoubleRef as a no-argument function that returns its current value at each
 * call.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

private class TransferAmountReader(private val result: Ref.DoubleRef): () -> Double {

    override fun invoke(): Double {
        return result.element
    }

}
