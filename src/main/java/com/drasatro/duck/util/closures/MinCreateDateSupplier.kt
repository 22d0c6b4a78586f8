/*
 * Returns the string currently held in the shared reference; no computation happens here.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

/**
 *@desc 最小创建时间计算的结果
 */
internal class MinCreateDateSupplier(private val result: Ref.ObjectRef<String>) : () -> String {
    override fun invoke(): String {
        return result.element
    }
}
