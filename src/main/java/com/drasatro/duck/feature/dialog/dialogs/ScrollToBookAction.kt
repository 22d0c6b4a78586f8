package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.widget.DraggableGridViewPager
import kotlin.jvm.internal.Ref

/**
 * 根据账本排序跳转到该账本所在页码
 */
internal fun scrollToBookAction(gridViewPager: DraggableGridViewPager, books: Ref.ObjectRef<List<Book>>, book: Book) = {
    gridViewPager.setCurrentItem(Math.floor(books.element.indexOf(book) / 6.toDouble()).toInt(), true)
}
