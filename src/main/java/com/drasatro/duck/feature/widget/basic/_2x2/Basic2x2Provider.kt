/*
 * Binds the basic 2x2 widget to two update action strings and its own provider class, and builds a
 * Basic2x2RemoteView for each widget id.
 */
package com.drasatro.duck.feature.widget.basic._2x2

import com.drasatro.duck.feature.widget.base.BaseWidgetProvider

class Basic2x2Provider: BaseWidgetProvider() {
    override var actions = arrayOf("com.drasatro.duck.action.BASIC_2X2_UPDATE", "com.drasatro.duck.action.ALL_UPDATE")

    override fun generateWidget(widgetId: Int) = Basic2x2RemoteView(context, widgetId)

    override var provider: Class<*> = Basic2x2Provider::class.java
}
