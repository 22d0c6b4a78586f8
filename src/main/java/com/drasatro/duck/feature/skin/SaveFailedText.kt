/*
 * Exposes a fixed "modification failed, please check the network" message as a callable that
 * returns it.
 */
package com.drasatro.duck.feature.skin

internal object SaveFailedText : () -> String {

    override fun invoke(): String {
        return "修改失败，请检查网络"
    }
}
