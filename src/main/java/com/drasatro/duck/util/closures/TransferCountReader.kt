/*
 * Wraps a shared IntRef as a function returning its current count.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

private class TransferCountReader(private val result: Ref.IntRef): () -> Int {

    override fun invoke(): Int {
        return result.element
    }

}
