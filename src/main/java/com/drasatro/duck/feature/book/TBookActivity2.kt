/*
 * Lists book templates from the shared StaticDataManager and turns a tapped entry into a new Book.
 * The new book gets a unique name, its own copies of categories (and tags, for the custom entry),
 * and is saved. Then analytics events are logged, BookEditActivity is opened and this screen
 * finishes. Finally a data dispatch runs and switches the current book once it completes. The
 * isFirst flag, set in initData when no current book exists, controls the list contents, the
 * first-use view, the back behaviour and the extra argument passed to BookEditActivity.
 */
package com.drasatro.duck.feature.book

import android.content.Context
import android.content.Intent
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.TBookRVAdapter
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.withDefault
import kotlinx.android.synthetic.main.fragment_book_template.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TBookActivity2 : BaseActivity2() {
    /**
     * True only when the data manager had no current book when initData ran; read by loadData, the
     * template click path and onBackPressedSupport.
     */
    var isFirst = false
    val adapter by lazy {
        TBookRVAdapter()
    }
    /**
     * Shared singleton that supplies the template map, categories, tags and book list, and
     * performs the dispatch and book switch after creation.
     */
    val dataManager = StaticDataManager.getInstance()

    override fun getLayoutId(): Int {
        return R.layout.fragment_book_template
    }

    /**
     * Registration is what lets onEvent below receive posted events.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initView() {
        recycler_view.adapter = adapter
    }

    /**
     * Runs on the main thread; a template dispatch rebuilds the list, and every other event type
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_DISPATCH_T_DATA -> {
                loadData()
            }
            else -> {

            }
        }
    }

    override fun initData() {
        // Having no current book is taken as first use, which also starts SyncManager2.startIFC.
        isFirst = dataManager.book == null
        if (isFirst) {
            SyncManager2.startIFC()
        }
    }

    override fun loadData() {
        launch {
            // The list holds a copy of the template map's values, so later changes to the map do
            // not alter the adapter's data.
            val list = withDefault {
                arrayListOf<TBook?>().apply {
                    addAll(dataManager.tBookMap.values.toMutableList())
                }
            }
            // On first use the cl_first view is shown and no extra entry is added. Otherwise a
            // trailing null is appended, and the click listener treats it as the custom-book
            // entry: with 3 templates the list has 4 items and position 3 is null.
            if (isFirst) {
                cl_first.gone(false)
            } else {
                list.add(null)
            }
            adapter.setNewInstance(list)
        }
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            val tBook = adapter.getItem(position)
            // A null item means the custom entry, so a dialog asks which existing book to copy; a
            // non-null item creates the book from that template.
            if (tBook == null) {
                Book2Dialog.showBookListDialog(this) { book ->
                    launch {
                        val newBook = withDefault {
                            // Deleted books are ignored, so their names can be reused. If the base
                            // name and base+"1" are both taken, the loop ends with base+"2".
                            val currentUserBooks = BookDBHelper2.queryBooksByUser().filter { it.dataStatus != DataStatus.DELETE }
                            var name = "自定义账本"
                            var i = 1
                            while (currentUserBooks.firstOrNull { it.name == name } != null) {
                                name = "自定义账本" + i
                                i++
                            }
                            // The newBook@ label is needed because `this` inside each clone's
                            // apply is the clone; this@newBook gives the new book's id.
                            Book().apply newBook@{
                                localId = Common.uuid()
                                this.name = name
                                formworkId = book.formworkId
                                startDay = book.startDay
                                val categoryList = arrayListOf<Category>()
                                val tagList = arrayListOf<BillTag>()
                                // Only top-level categories of the chosen book are cloned here.
                                // Their children come from childShowList and are re-parented to
                                // the clone's new id, so the hierarchy survives under fresh ids,
                                // all marked ADD.
                                dataManager.categories.filter { it.accountBookId == book.localId && it.localParentId.isNullOrEmpty() }.forEach { c ->
                                    val category = c.clone().apply {
                                        localId = Common.uuid()
                                        accountBookId = this@newBook.localId
                                        dataStatus = DataStatus.ADD
                                    }
                                    categoryList.add(category)
                                    //添加二级分类
                                    c.childShowList?.forEach { cc ->
                                        val childCategory = cc.clone().apply {
                                            localId = Common.uuid()
                                            accountBookId = this@newBook.localId
                                            localParentId = category.localId
                                            dataStatus = DataStatus.ADD
                                        }
                                        categoryList.add(childCategory)
                                    }
                                }
                                //添加标签
                                dataManager.tags.filter { it.accountBookId == book.localId }.forEach { t ->
                                    val tag = t.clone().apply {
                                        localId = Common.uuid()
                                        accountBookId = this@newBook.localId
                                        dataStatus = DataStatus.ADD
                                    }
                                    tagList.add(tag)
                                }
                                TLog.e("logcat", "newList:${categoryList.size}")
                                // Tags and categories are written before the book row itself.
                                BillTagDBHelper.pureInsert(tagList)
                                CategoryDBHelper2.pureInsert(categoryList)
                                BookDBHelper2.insert(this@newBook)
                            }
                        }
                        //埋点
                        UMUtils.onEvent("book_create", UMUtils.getIsVIPValue())
                        UMUtils.onEvent("book_customize")
                        // The +1 counts the book just created in the reported total.
                        UMUtils.onEvent("book_count", (dataManager.books.size + 1).toString())
                        BookEditActivity.start(this@TBookActivity2, newBook)
                        finish()
                        // The flags are combined onto 0 so book, category and tag data are all
                        // re-dispatched. changeBook runs only when that job completes, after this
                        // activity has already finished.
                        dataManager.dispatchData(0.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_CATEGORY, Event.FLAG_DISPATCH_TAG)).invokeOnCompletion {
                            dataManager.changeBook(newBook)
                        }
                    }
                }
            } else {
                launch {
                    val newBook = withDefault {
                        val currentUserBooks = BookDBHelper2.queryBooksByUser().filter { it.dataStatus != DataStatus.DELETE }
                        var name = tBook.name
                        var i = 1
                        // Same unique-name loop as the custom branch, using the template's name as
                        // the base.
                        while (currentUserBooks.firstOrNull { it.name == name } != null) {
                            name = tBook.name + i
                            i++
                        }
                        Book().apply {
                            localId = Common.uuid()
                            this.name = name
                            formworkId = tBook.id
                            // Template books always start on day 1, unlike copies, which keep the
                            // source book's startDay.
                            startDay = 1
                            // Only categories of this template with isChoose == 1 are converted
                            // for the new localId; the template id is converted toInt to match
                            // formworkId.
                            val list = dataManager.tCategoryMap.values.filter { it.formworkId == tBook.id.toInt() && it.isChoose == 1 }
                            val newList = CategoryDBHelper2.convert(list, localId)
                            TLog.e("logcat", "newList:${newList.size}")
                            CategoryDBHelper2.insert(newList)
                            BookDBHelper2.insert(this@apply)
                        }
                    }
                    //埋点
                    UMUtils.onEvent("book_create", UMUtils.getIsVIPValue())
                    UMUtils.onEvent("book_template", tBook.name)
                    UMUtils.onEvent("book_count", (dataManager.books.size + 1).toString())
                    BookEditActivity.start(this@TBookActivity2, newBook, isFirst)
                    finish()
                    // No tags are copied in this branch, so the tag flag is left out of the
                    // dispatch.
                    dataManager.dispatchData(0.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_CATEGORY)).invokeOnCompletion {
                        dataManager.changeBook(newBook)
                    }
                }
            }
        }
    }

    override fun onBackPressedSupport() {
        // On first use, back calls App.returnToBack instead of the normal back behaviour.
        if (isFirst) {
            App.returnToBack()
        } else {
            super.onBackPressedSupport()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with a plain explicit intent from the given context.
            Intent(context, TBookActivity2::class.java).apply {
                context.startActivity(this)
            }
        }
    }
}
