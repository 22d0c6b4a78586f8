/*
 * Returns the same fixed developer-mode notice on every invocation.
 */
package com.drasatro.duck.feature.about

internal class DebugModeMessage : () -> String {
    override fun invoke(): String {
        return "你已处于开发者模式当中"
    }
}
