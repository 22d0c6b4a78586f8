/*
 * Shows a freeze notice whose click opens VIPActivity with the current payFrom, and whose text
 * payFrom's setter picks for the values 3, 12 and 21.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.feature.user.vip.VIPActivity

class FloatFreezePanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The initializer writes the backing field without running the setter, so until payFrom is
     * assigned the text is whatever the layout holds; values other than 3, 12 and 21 leave the
     * text unchanged.
     */
    var payFrom = 3
    set(value) {
        field = value
        when (value) {
            3 -> findViewById<TextView>(R.id.tv_freeze)?.text =
                "账本数量已达到上限，当前账本已被冻结"
            12 -> findViewById<TextView>(R.id.tv_freeze)?.text =
                "账户数量已达上限，当前账户已被冻结"
            21 -> findViewById<TextView>(R.id.tv_freeze)?.text =
                "数量已达上限，当前存钱计划已被冻结"
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_book_freeze, this, true)
        findViewById<View>(R.id.panel_freeze).setOnClickListener {
            // payFrom is read when the click happens, so the latest assigned value is passed.
            VIPActivity.start(context, payFrom)
        }
    }
}
