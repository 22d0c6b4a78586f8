/*
 * A ConstraintLayout that inflates layout_vip_stuff into itself and offers two ways to fill it.
 * setData sets a name, a tinted circle and an icon. setDoing sets a name and flips the
 * construction label and arrow.
 */
package com.drasatro.duck.feature.user.vip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint

class VIPStuffView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_stuff, this, true)
    }

    /**
     * Calls gone(true) on tv_construction and tints view_circle's background with the given color
     * int. It does not touch iv_arrow.
     */
    fun setData(@ColorInt color: Int, img: Int, str: String) {
        findViewById<TextView>(R.id.tv_construction).gone(true)
        findViewById<TextView>(R.id.tv_name).text = str
        findViewById<View>(R.id.view_circle).background.tint(color)
        findViewById<ImageView>(R.id.iv_img).setImageResource(img)
    }

    /**
     * Leaves the circle tint and icon as they were, so calling it after setData keeps them. It
     * calls gone(false) on the construction label and gone(true) on the arrow.
     */
    fun setDoing(str: String) {
        findViewById<TextView>(R.id.tv_construction).gone(false)
        findViewById<TextView>(R.id.tv_name).text = str
        findViewById<ImageView>(R.id.iv_arrow).gone(true)
    }
}
