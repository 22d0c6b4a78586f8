/*
 * Text provider joining the pair's first value and list with a comma, for example "a,[b, c]".
 */
package com.drasatro.duck.feature.dialog

class DialogTestListener7Text(private val pair: Pair<String, List<String>>) : () -> String {
    override fun invoke(): String = pair.first + "," + pair.second.toString()
}
