/*
 * Pairs integer isOpen and type values, on top of VersionParams.
 */
package com.drasatro.duck.data.params

data class UserSwitchParams(
    var isOpen: Int,
    var type: Int
) : VersionParams()
