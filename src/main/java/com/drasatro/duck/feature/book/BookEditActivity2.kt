/*
 * Creates or edits a Book passed in through the "book", "is_first" and "is_new" intent extras,
 * which start() writes. initData reads the book, loadData fills the views, and initListener wires
 * save, start day, category and delete. Name and start-day edits change only the in-memory Book.
 * BookDBHelper2.update writes it on save and on delete, so leaving any other way discards the
 * changes.
 */
package com.drasatro.duck.feature.book

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.category.CategoryActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.fragment_book_edit.*
import kotlin.jvm.JvmStatic

class BookEditActivity2 : BaseActivity2() {
    var book: Book? = null
    /**
     * Lazy, so the extra is read on first use, after the intent is available. It defaults to not
     * first, and isNew below defaults to true.
     */
    val isFirst by lazy { intent.getBooleanExtra("is_first", false) }
    val isNew by lazy { intent.getBooleanExtra("is_new", true) }

    override fun getLayoutId(): Int = R.layout.fragment_book_edit

    override fun initData() {
        book = intent.getParcelableExtra("book")
    }

    override fun loadData() {
        iv_first.gone(!isFirst)
        tv_title.text = if (isNew) "创建账本" else "修改账本"
        et_name.setText(book?.name)
        tv_start_day.text = "${book?.startDay}日"
        tv_hint.text = "${book?.name?.length}/8"
    }

    override fun initListener() = run {
        et_name.addTextChangedListener(object : TextWatcher {

            // Display only: the counter shows the current character count against 8 but does not
            // cut the text.
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    tv_hint.text = it.toString().length.toString() + "/8"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tv_save.setOnFastClickListener {
            val bookName = et_name.text.toString().trim()
            // The duplicate check uses books fetched from the database, leaving out those whose
            // dataStatus is DELETE.
            val books = BookDBHelper2.queryBooksByUser().filterNot { it.dataStatus == DataStatus.DELETE }
            if (bookName.isNotEmpty()) {
                // Another book with the same name blocks the save. The book being edited is
                // excluded by localId, so saving it under its own name still works.
                books.firstOrNull { it.name == bookName && it.localId != book?.localId }
                    ?.also {
                        toast(R.string.hint_input_other_book_name)
                        return@setOnFastClickListener
                    }
                if (!isNew) {
                    UMUtils.onEvent("book_edit_complete")
                }
                book?.name = bookName
                // New and existing books are both written through update, and !! requires a
                // non-null book here.
                BookDBHelper2.update(book!!)
                finish()
            } else {
                toast(R.string.hint_input_book_name)
            }
        }

        tv_start_day_title.setOnFastClickListener {
            Time2Dialog.showSelectMonthDayDialog(this, "${book?.startDay}", "月起始日") {
                UMUtils.onEvent("book_month", it.toString())
                // The chosen day is kept only in memory until save.
                book?.startDay = it.toInt()
                tv_start_day.text = "${book?.startDay}日"
            }
        }

        tv_classify.setOnFastClickListener {
            CategoryActivity2.start(this, book!!, 1)
        }

        tv_delete.setOnFastClickListener {
            val books = dataManager.books
            // Checks the in-memory StaticDataManager list, not the database, and refuses to delete
            // the last book.
            if (books.size <= 1) {
                toast { "请至少保留一个账本" }
            } else {
                AppDialog.showMessageDialog(this, Gravity.BOTTOM,
                    "删除账本",
                    "确认删除<font color=\"#FF4F4F\">${book?.name}账本<font/>吗？",
                    "删除") {
                        UMUtils.onEvent("book_delete", UMUtils.getIsVIPValue())
                        // Reports the count left after deletion, so 3 books log "2".
                        UMUtils.onEvent("book_count", "${books.size - 1}")
                        book?.isDelete = 1
                        BookDBHelper2.update(book!!)
                        finish()
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logs the name length, or the text "null" when there is no book or name.
        UMUtils.onEvent("book_name", book?.name?.length.toString())
    }

    val dataManager = StaticDataManager.getInstance()

    companion object {
        @JvmStatic
        fun start(context: Activity, book: Book, isFirst: Boolean = false, isNew: Boolean = true) {
            val intent = Intent(context, BookEditActivity2::class.java)
            intent.putExtra("book", book)
            intent.putExtra("is_first", isFirst)
            intent.putExtra("is_new", isNew)
            context.startActivity(intent)
        }
    }
}
