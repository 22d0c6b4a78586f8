/*
 * Builds a shareable card for a skin design. On creation it inflates its layout and captions it
 * with the current user's nickname. loadData takes the skin's comma-separated colour list, tints
 * four colour swatches and the background view, and passes the skin to a nested page preview.
 * loadCode adds one bold, rounded box per character of a code string into ll_code. It only
 * appends, so each call adds boxes after any already there.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.tint
import kotlinx.android.synthetic.main.layout_share_skin.view.*

/**
 * 皮肤分享
 */
class SkinShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_share_skin, this, true)
        tv_user_name.text = "@" + UserHelper.getInstance().user.nickname + "的设计主题"
    }

    // 加载数据
    fun loadData(skin: SkinBean) {
        // The list must hold at least four colours, because indexes 0 to 3 are read below. With
        // fewer entries, colors[3] throws. Example: "#FF0000,#00FF00,#0000FF,#FFFFFF" yields four
        // ints.
        val colorsStr = skin.colors.split(",")
        val colors = colorsStr.map { it.hex2Color() }.toIntArray()

        view_color_1.background.tint(colors[0])
        view_color_2.background.tint(colors[1])
        view_color_3.background.tint(colors[2])
        view_color_4.background.tint(colors[3])
        // The background reuses the first colour, the same as swatch 1.
        view_bg.background.tint(colors[0])

        skin_page_preview.loadData(skin)
    }

    fun setViewBgGone(gone: Boolean) {
        view_bg.gone(gone)
    }

    // 加载code
    fun loadCode(code: String) {
        code.forEach { c ->
            val tv = TextView(context)
            // A height of -1 is MATCH_PARENT. Each box takes 30dp plus a 4dp right margin, so a
            // six-character code spans 6 × 34 = 204dp.
            tv.layoutParams = LinearLayout.LayoutParams(30.dp, -1).apply {
                setMargins(0, 0, 4.dp, 0)
            }
            tv.background = drawable(R.drawable.shape_round_radius_6).tint(color(R.color.black_t04))
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.BLACK)
            tv.textSize = 20f
            tv.typeface = Typeface.DEFAULT_BOLD
            tv.text = c.toString()

            ll_code.addView(tv)
        }
    }
}
