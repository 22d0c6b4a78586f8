/*
 * Header view for the budget detail screen: it inflates its layout into this FrameLayout and
 * restyles one ProgressLine, and keeps no other state.
 */
package com.drasatro.duck.feature.budget2

import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.color
import com.drasatro.duck.util.context
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.widget.ProgressLine

class BudgetDetailHeader @JvmOverloads constructor(
    val activity: BaseActivity2,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_header_budget_detail, this, true)

        // Turns off isDefault and paints the track in the same blue at 30% alpha, beneath the
        // full-strength progress color.
        findViewById<ProgressLine>(R.id.progress_remind_day_count).isDefault = false
        findViewById<ProgressLine>(R.id.progress_remind_day_count).backgroundPaint.color =
            color(R.color.blue_85A1FF).alpha(0.3f)
        findViewById<ProgressLine>(R.id.progress_remind_day_count).progressPaint.color = color(R.color.blue_85A1FF)
    }
}
