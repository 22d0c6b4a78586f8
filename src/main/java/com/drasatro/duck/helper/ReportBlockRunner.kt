/*
 * Wraps a block as a function object; invoking it runs the block.
 */
package com.drasatro.duck.helper

/**
 * 包装并执行给定的代码块
 */
internal class ReportBlockRunner(private val block: () -> Unit) : () -> Unit {
    override fun invoke() = block()
}
