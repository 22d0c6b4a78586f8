/*
 * Returns a click handler that switches between the paged grid with its indicator and the plain
 * list. The clicked view's selected state marks the current mode. Afterward the new mode is saved
 * under book_choice_list and the selection is flipped.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.widget.DraggableGridViewPager

/**
 * 切换列表/分页展示模式
 */
internal fun toggleBookListClick(gridViewPager: DraggableGridViewPager, rlIndicator: RelativeLayout, recyclerView: RecyclerView) = { view: View ->
    if (view.isSelected) {
        // Selected means the list is showing, so this click goes back to the grid.
        gridViewPager.visibility = View.VISIBLE
        rlIndicator.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
    } else {
        UMUtils.onEvent("book_list", UMUtils.getIsVIPValue())

        gridViewPager.visibility = View.INVISIBLE
        rlIndicator.visibility = View.INVISIBLE
        recyclerView.visibility = View.VISIBLE
    }
    MMKVUtil.put(key = "book_choice_list", value = !view.isSelected)
    view.isSelected = !view.isSelected
}
