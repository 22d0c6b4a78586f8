/*
 * Inflates a layered mock page and recolours each layer from a SkinBean, so a skin can be judged
 * as a whole screen. The constructor only builds the views and rounds the three background layers.
 * loadData must be called afterwards to apply the skin, and it can be called again to restyle the
 * same views.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.alpha

/**
 * 近似一个页面，用于皮肤预览
 */
class SkinPagePreview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {

        LayoutInflater.from(context).inflate(R.layout.layout_skin_preview, this, true)

        // The three background layers share a 6dp corner radius so they read as stacked cards.
        findViewById<SkinBgView>(R.id.iv_level_bg_1).radius = 6.dpF
        findViewById<SkinBgView>(R.id.iv_level_bg_2).radius = 6.dpF
        findViewById<SkinBgView>(R.id.iv_level_bg_3).radius = 6.dpF
    }

    fun loadData(skin: SkinBean) {

        // The colors string is split on commas into parsed colours. Indices 0 to 3 are read below,
        // so fewer than four entries throws IndexOutOfBoundsException.
        val colors = skin.colors.split(",").map { it.hex2Color() }.toIntArray()
        val bgType = skin.bgType
        val bgColor = skin.bgValue

        // The same type and value go to all three layers, so they always show an identical
        // background.
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgValue = bgColor
        findViewById<SkinBgView>(R.id.iv_level_bg_2).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_2).bgValue = bgColor
        findViewById<SkinBgView>(R.id.iv_level_bg_3).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_3).bgValue = bgColor

        findViewById<ImageView>(R.id.iv_level_body).drawable.tint(skin.cardColor.hex2Color())
        // In night mode (nightMode == 1) this layer is black and the text-on-background layer is
        // white. In every other mode the two are swapped.
        findViewById<ImageView>(R.id.iv_level_text).drawable.tint(if (skin.nightMode == 1) Color.BLACK else Color.WHITE)

        // Whether the nav bar layer shows depends only on whether bgType is 0.
        findViewById<ImageView>(R.id.iv_level_nav_bar).invisible(skin.bgType != 0)
        // The tab layer is white with an alpha factor of 0.2 in night mode and 0.03 otherwise.
        findViewById<ImageView>(R.id.iv_level_tab).drawable.tint(Color.WHITE.alpha(if (skin.nightMode == 1) 0.2f else 0.03f))

        // Colours 0 to 3 map in order to the theme, aux, heatmap-high and text-on-calendar layers.
        findViewById<ImageView>(R.id.iv_level_theme).drawable.tint(colors[0])
        findViewById<ImageView>(R.id.iv_level_aux).drawable.tint(colors[1])
        findViewById<ImageView>(R.id.iv_level_heatmap_high).drawable.tint(colors[2])

        findViewById<ImageView>(R.id.iv_level_text_on_calendar).drawable.tint(colors[3])
        findViewById<ImageView>(R.id.iv_level_text_on_bg).drawable.tint(if (skin.nightMode == 1) Color.WHITE else Color.BLACK)
    }
}
