/*
 * Text provider returning the block object's own toString, without ever invoking the block.
 */
package com.drasatro.duck.feature.dialog

class DialogTestListener25Text(private val block: () -> Unit) : () -> String {
    override fun invoke(): String = block.toString()
}
