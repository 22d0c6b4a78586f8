/*
 * Handles a delete request for the book at a given index. It refuses when one or no books remain;
 * otherwise it asks for confirmation in a bottom message dialog, marks the book deleted and
 * dispatches data under the book, bill, bind and category flags. Once that dispatch completes, it
 * reloads the shared list and both adapters in the activity's coroutine scope, then calls
 * checkPageTurn. The list is held through a Ref shared with the other book handlers, so a
 * reassignment of its element is visible to all of them.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.Gravity
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.feature.dialog.BookSettingRVAdapter
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * @Description: 删除账本的回调
 */
class DeleteBookClick(
    private val books: Ref.ObjectRef<MutableList<Book>>,
    private val context: BaseActivity2,
    private val dataManager: StaticDataManager,
    private val checkPageTurn: () -> Unit,
    private val listAdapter: BookSettingRVAdapter,
    private val adapter: BookGVPAdapter,
    private val indicatorView: IndicatorView,
    private val gridViewPager: DraggableGridViewPager
) : (Int) -> Unit {
    override infix fun invoke(index: Int) {
        val book = books.element[index]
        // The index is read before this check, so it must be valid even when deletion is refused;
        // with a single book the toast asks to keep at least one and no dialog appears.
        if (books.element.size <= 1) {
            toast("请至少保留一个账本")
        } else {
            TLog.e(Book2Dialog.TAG, "book_name:${book.name}")
            AppDialog.showMessageDialog(
                context,
                Gravity.BOTTOM,
                "删除账本",
                "确认删除<font color=\"#FF4F4F\">${book.name}账本<font/>吗？",
                "删除",
                "取消"
            ) {
                BookDBHelper.markDelete(book)
                dataManager.dispatchData(
                    addFlags(
                        0, Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_BIND,
                        Event.FLAG_DISPATCH_CATEGORY
                    )
                ).invokeOnCompletion {
                    context.launch {
                        // BaseActivity2 is itself a CoroutineScope, so the reload runs in its scope.
                        loadData(
                            books,
                            dataManager,
                            listAdapter,
                            adapter,
                            indicatorView,
                            gridViewPager
                        )
                        // Runs after loadData in the same coroutine, so the page check sees the
                        // reloaded grid.
                        checkPageTurn()
                    }
                }
            }
        }
    }
}
