/*
 * Returns a fixed Chinese notice saying the user is already in developer mode.
 */
package com.drasatro.duck.feature.user.account

internal object DeveloperModeMessage : () -> String {

    override fun invoke(): String {
        return "你已处于开发者模式当中"
    }

}
