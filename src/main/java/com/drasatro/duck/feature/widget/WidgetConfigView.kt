/*
 * Inflates fragment_widget_setting_2x2 into itself when constructed, attaching it as its content,
 * and keeps the activity it was built with.
 */
package com.drasatro.duck.feature.widget

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2

class WidgetConfigView(val activity: BaseActivity2) : FrameLayout(activity) {


    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_widget_setting_2x2, this, true)
    }

}
