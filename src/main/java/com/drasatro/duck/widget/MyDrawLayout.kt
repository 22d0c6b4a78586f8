/*
 * Drawer layout that measures with both parent specs forced to EXACTLY at the sizes they carry, so
 * AT_MOST or UNSPECIFIED specs from scrolling or wrap_content parents become fixed sizes that
 * DrawerLayout accepts.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * DrawerLayout 只接受 EXACTLY 的测量规格；放在滚动容器或 wrap_content 父布局里时，
 * 把宽高改为父布局给出的尺寸再测量
 */
class MyDrawLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        )
    }
}
