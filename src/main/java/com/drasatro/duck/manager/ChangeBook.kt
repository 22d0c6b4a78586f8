/*
 * Switches the manager to another book. It saves the book's local id under a key built by
 * appendGuid, sets the book as current, and resets chart data from the manager's startDay and the
 * book's startDay. It then posts one main-data event flagging books, capitals, bills, categories
 * and tags, without checking whether any table changed.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getBinaryNumber
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.post
import kotlinx.coroutines.runBlocking

fun StaticDataManager.changeBook(book: Book){
    // The whole switch runs inside runBlocking, so the calling thread waits until every step has
    // finished.
    runBlocking {
        MMKVUtil.put(
            appendGuid("last_choice_book_id"), book.localId
        )
        this@changeBook.book = book
        resetChartData(startDay, book.startDay)
        var tempFlags = 0
        // books, capitals, bills, categories, tags
        tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CATEGORY, Event.FLAG_DISPATCH_TAG)
        TLog.e("logcat", "分发的Flags:${tempFlags.getBinaryNumber()}")
        post(Event(Event.TYPE_DISPATCH_MAIN_DATA, flags = tempFlags))
    }
}
