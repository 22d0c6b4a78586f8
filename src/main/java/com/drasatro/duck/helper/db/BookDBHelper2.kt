/*
 * Reads and writes Book rows through the app's BookDao, scoped to the current user's guid and
 * mostly skipping rows whose DataStatus is DELETE. Writes stamp UTC dates and a DataStatus so new,
 * changed and synced books can be told apart. update also keeps the stored syncTimestamp, then
 * reloads budget data and dispatches a book event. getMD5 fingerprints the user's live books so a
 * change can be noticed without comparing rows.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BookDao
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.addFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BookDBHelper2 {

    /**
     * Appends updateDate and budgetUpdateDate of each non-deleted user book, in query order with
     * no sort, and hashes the result off the main thread; touching either date on any book changes
     * the hash.
     */
    suspend fun getMD5(): String = withContext(Dispatchers.Default) {
        val dataList = App.getBookDao().queryBuilder()
                .where(BookDBHelper.getUserCondition())
                .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list()
        val sb = StringBuilder()
        dataList.forEach {
            sb.append(it.updateDate)
            sb.append(it.budgetUpdateDate)
        }
        MD5.getMD5(sb.toString())
    }

    /**
     * Sort holds a millisecond string (see insert), so ascending order is text order, which
     * matches creation order while timestamps have equal digit counts; limit(1) keeps unique() to
     * a single row.
     */
    fun queryFirstUsingBook(): Book? {
        return App.getBookDao().queryBuilder()
            .where(BookDBHelper.getUserCondition())
            .where(BookDao.Properties.IsDelete.eq(0))
            .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .orderAsc(BookDao.Properties.Sort)
            .limit(1)
            .unique()
    }

    /**
     * No DataStatus or IsDelete filter here, so deleted books are included.
     */
    fun queryBooksByUser(): List<Book> {
        return App.getBookDao().queryBuilder()
            .where(BookDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
            .list()
    }

    @JvmStatic
    fun inUse(bookId: String): Boolean {
        // Looks up by primary key only, so owner and IsDelete are not checked.
        val book = queryById(bookId)
        return null != book && book.dataStatus != DataStatus.DELETE
    }

    fun update(book: Book) {
        // Does nothing when no stored row has this localId.
        queryById(book.localId)?.let { local ->
            if (local.dataStatus == DataStatus.SYNCED) {
                //如果已同步，则更新状态
                book.dataStatus = DataStatus.UPDATE
            }
            // Moves updateStatus 0 to 1 and 2 to 3; any other value stays as it is.
            if (book.updateStatus == 2) {
                book.updateStatus = 3
            } else if (book.updateStatus == 0) {
                book.updateStatus = 1
            }
            // Takes syncTimestamp from the stored row so the caller's copy cannot overwrite it.
            book.syncTimestamp = local.syncTimestamp
            book.updateDate = curUTCTime()
            pureUpdate(book)
            TLog.e("BudgetDataManager", "save - local:$local")
            TLog.e("BudgetDataManager", "save - book:$book")
            // Reloads only after the write, so the budget manager reads the saved book.
            BudgetDataManager.getInstance().reload(book.localId)
            StaticDataManager.getInstance().dispatchData(0.addFlags(Event.FLAG_DISPATCH_BOOK))
        }
    }

    fun insert(book: Book) {
        book.createDate = curUTCTime()
        book.updateDate = book.createDate
        // Later inserts get larger timestamps and so sort after older books.
        book.sort = System.currentTimeMillis().toString()
        book.userGuid = UserHelper.getInstance().user.guid
        book.dataStatus = DataStatus.ADD
        pureInsert(book)
    }

    /**
     * A null id, no match, or a book owned by another user all give null.
     */
    fun queryUserBookById(bookId: String?): Book? {
        if (bookId == null) return null
        val bookList = App.getBookDao().queryBuilder()
            .where(BookDao.Properties.LocalId.eq(bookId))
            .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .where(BookDao.Properties.IsDelete.eq(0))
            .list()
        // Only the first matching row is used.
        val book = if (bookList.isNullOrEmpty()) null else bookList[0]
        return if (book?.userGuid == UserHelper.getInstance().user.guid) book else null
    }

    /**
     * Primary-key load with no user or status filter.
     */
    fun queryById(bookId: String): Book? {
        return App.getBookDao().load(bookId)
    }

    /**
     * Writes as given, without touching status or dates.
     */
    fun pureUpdate(book: Book) {
        App.getBookDao().update(book)
    }

    fun pureInsert(book: Book) {
        App.getBookDao().insert(book)
    }


}
