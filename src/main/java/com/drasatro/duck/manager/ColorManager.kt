/*
 * Holds a theme identifier constant.
 */
package com.drasatro.duck.manager

object ColorManager {

    const val THEME_1 = 1

    fun getColor() {
    }

}
