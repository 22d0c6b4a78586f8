/*
 * Returns an action that keeps the pager on a page that still exists, at six books per page, and
 * then resyncs the indicator count.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

/**
 * 校正GridViewPager页码
 */
internal fun checkPageTurnAction(books: Ref.ObjectRef<List<Book>>, gridViewPager: DraggableGridViewPager, indicatorView: IndicatorView) = {
    val maxPage = ceil(books.element.size / 6.toDouble()).toInt() - 1
    if (gridViewPager.currentItem > maxPage) {
        // With 7 books, ceil(7/6)-1 = 1, so a pager on page 2 moves back to page 1.
        gridViewPager.setCurrentItem(maxPage, true)
    }
    indicatorView.initIndicatorCount(gridViewPager.pageCount)
}
