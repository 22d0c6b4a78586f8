/*
 * A ScrollView that inflates fragment_vip_infro into itself. On construction it fills in the
 * title, the image and one TextView per line of the intro text. showMultiDevice acts afterwards on
 * the multi-device icon and hint that the layout holds.
 */
package com.drasatro.duck.feature.user.vip

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.gone

class VIPIntroView(
    val context_: BaseActivity2,
    val title: String,
    val intro: String,
    val img: Int
) : ScrollView(context_) {
    init {
        LayoutInflater.from(context_).inflate(
            R.layout.fragment_vip_infro,
            this,
            true
        )
        // For example, "a\nb" produces two TextViews, and only the second gets the 24dp top
        // margin. An intro with no newline produces one view with no margin.
        intro.split("\n").forEachIndexed { i, s ->
            TextView(context_).apply {
                text = s
                textSize = 15f
                setTextColor(R.color.brown_87785F.color())
                setLineSpacing(6.dp.toFloat(), 1f)
                // Added before the margin is set because layoutParams are only created by addView,
                // so the cast would fail earlier.
                this@VIPIntroView.findViewById<LinearLayout>(R.id.ll_intro).addView(this)
                if (i > 0) {
                    (layoutParams as LinearLayout.LayoutParams).topMargin = 24.dp
                }
            }
        }
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<ImageView>(R.id.iv_intro).setImageResource(img)
        isVerticalScrollBarEnabled = false
    }

    /**
     * Calls gone(false) on iv_tan and tv_multi_device_hint.
     */
    fun showMultiDevice() {
        findViewById<ImageView>(R.id.iv_tan).gone(false)
        findViewById<TextView>(R.id.tv_multi_device_hint).gone(false)
    }
}
