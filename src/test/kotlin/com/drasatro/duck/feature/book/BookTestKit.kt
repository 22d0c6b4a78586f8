package com.drasatro.duck.feature.book

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.widget.DraggableGridViewPager

/** Taps shared by the book, category and tag tests: the paged grids and the book's settings. */
object BookTestKit {
    /** The view with [id] in the newest of the activity's layers (a sheet closed earlier may still hold one). */
    fun <T : View> newest(activity: Activity, id: Int): T {
        fun all(v: View): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        @Suppress("UNCHECKED_CAST")
        return all(activity.window.decorView).last() as T
    }

    fun cell(grid: DraggableGridViewPager, name: String): View =
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { JobKit.texts(it).contains(name) }

    /** A finger's tap on the grid cell that shows [name] (the grid reads touches, not clicks). */
    fun tapCell(grid: DraggableGridViewPager, name: String) {
        val c = cell(grid, name)
        tap(grid, c.left + c.width / 2f - grid.scrollX, c.top + c.height / 2f)
        idle()
    }

    /** The home book button, the dialog's manage mode, then the book: its settings screen. */
    fun openBookSettings(main: Activity, book: Book): BookEditActivity {
        main.tap(R.id.view_account_book)
        idle()
        click(newest(main, R.id.view_setting))
        idle()
        tapCell(newest(main, R.id.gridviewpager), book.name)
        return follow(main, BookEditActivity::class.java)
    }
}
