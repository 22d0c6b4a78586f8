/*
 * Defines two user switch kinds, each with a fixed integer code.
 */
package com.drasatro.duck.data.enums

enum class  UserSwitchType(val type:Int){

    /**次要账户*/
    SECONDARY(1),

    /**心愿账户*/
    WISH(2)
}
