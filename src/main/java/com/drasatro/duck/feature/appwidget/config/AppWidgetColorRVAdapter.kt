/*
 * Lists hex color strings as tinted swatches with a check mark. Only "#FFFFFF" shows a border and
 * a theme-colored check; other colors use a white check. Changing selectedColor rebinds every row.
 */
package com.drasatro.duck.feature.appwidget.config

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint

class AppWidgetColorRVAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_color_app_widget) {

    var selectedColor: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: String) {
        val drawable = holder.getView<ImageView>(R.id.viewColor).drawable
        // Color.parseColor throws IllegalArgumentException for an item it cannot parse.
        drawable.tint(Color.parseColor(item))

        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        val isWhite = "#FFFFFF" == item
        ivCheck.drawable.tint(if (isWhite) {
            SkinManager.colorThemeLight()
        } else {
            color(R.color.white)
        })
        holder.getView<View>(R.id.view_border).gone(!isWhite)
        // The flag is true only when a color is selected and it differs from this row, so with
        // selectedColor null every row shows its check.
        ivCheck.invisible(selectedColor != null && selectedColor != item)
    }
}
