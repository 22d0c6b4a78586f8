/*
 * Runs an optional end callback when invoked; null means nothing happens.
 */
package com.drasatro.duck.helper

/**
 * 结束回调
 */
internal class EndNotifier(private val endListener: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        endListener?.invoke()
    }
}
