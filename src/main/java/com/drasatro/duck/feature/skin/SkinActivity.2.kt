package com.drasatro.duck.feature.skin

import android.view.View
import android.widget.ImageView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint

fun ImageView.setSelected(item: SkinBean, selectId: String?, lightSelectedId: String?) {
    // When the skin's nightMode is 2, the light-selected item shows no mark at all.
    if (SkinManager.skinBean.nightMode == 2 && lightSelectedId == item.localId) {
        gone(true)
        return
    }
    background = SkinManager.shape_border_1_body_solid_color(color(R.color.blue_6186FF))
    // Only the selected or light-selected item stays visible. The selected one gets the white
    // check, even if it is also light-selected.
    gone(!(item.localId == selectId || lightSelectedId == item.localId))
    if (visibility == View.VISIBLE) {
        setImageResource(
            if (item.localId == selectId) R.mipmap.ic_checked_white else R.mipmap.ic_skin_light_selected
        )
        drawable.tint(SkinManager.textOnBg())
    }
}
