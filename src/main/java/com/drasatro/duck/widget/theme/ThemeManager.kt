/*
 * Holds one Theme instance, created once and returned through theme.
 */
package com.drasatro.duck.widget.theme

object ThemeManager {

    val curTheme = Theme()

    val theme: Theme
        get() = curTheme


    class Theme

}
