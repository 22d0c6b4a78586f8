/*
 * Supplies BaseWidgetProvider with the two actions the 4x4 widget listens for, its own class, and
 * a factory that builds a Basic4x4RemoteView per widget id.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import com.drasatro.duck.feature.widget.base.BaseWidgetProvider

class Basic4x4Provider: BaseWidgetProvider() {
    override var actions: Array<String> = arrayOf("com.drasatro.duck.action.BASIC_4X4_UPDATE", "com.drasatro.duck.action.ALL_UPDATE")
    override var provider: Class<*> = Basic4x4Provider::class.java
    override fun generateWidget(widgetId: Int): Basic4x4RemoteView {
        return Basic4x4RemoteView(context, widgetId)
    }
}
