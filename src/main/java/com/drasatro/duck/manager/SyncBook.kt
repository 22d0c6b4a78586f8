/*
 * Keeps the current user's Book rows in the local greenDAO database in step with the server
 * through HttpSync. requestList pulls server changes page by page, starting from the newest local
 * syncTimestamp. uploadBooks, updateBooks and deleteBooks push the rows whose dataStatus is ADD,
 * UPDATE or DELETE, and each of them hands the server's returned lists to updateList and
 * deleteList. updateList settles conflicts: for each book it keeps server or local fields by
 * comparing updateDate and budgetUpdateDate strings, guided by the local dataStatus and
 * updateStatus. The two database reads run on Dispatchers.Default, and every request uses the guid
 * read from UserHelper at that moment.
 */
package com.drasatro.duck.manager

import android.text.TextUtils
import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BookDao
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.AddBookParams
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; every call reads the database and the current user afresh.
 */
object SyncBook {

    const val TAG = "Sync"

    /**
     * Read again on each access, so every request and query uses whichever user UserHelper holds
     * at that moment.
     */
    val user: User
        get() = UserHelper.getInstance().user

    /**
     * Collects every server change page by page, then applies all of it at the end. Nothing is
     * written locally until the last page has arrived, so a failed request part-way leaves the
     * database untouched.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun requestList() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">5. 账本【更改结果】</font>")

        // Linked sets keep the server's order and drop entries that are equal under Book's
        // equals/hashCode, so a book repeated across pages is applied once.
        val updateList = linkedSetOf<Book>()
        val deleteList = linkedSetOf<Book>()
        // Starts from the newest syncTimestamp among this user's local books, whatever their
        // dataStatus, so only newer changes are asked for.
        var timestamp = getMaxSyncTimestamp()

        // Repeats while the server reports isGetNext == 1, each time sending the timestamp derived
        // from the page just read.
        do {
            val params = SyncTimestampParams()
            params.syncTimestamp = timestamp
            // The result is unwrapped directly, so it must be present for the loop to go on.
            val result = HttpSync.fetchBookChanges(params, user.guid).result

            updateList.addAll(result.updateList)
            deleteList.addAll(result.deleteList)

            if (result.isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取关联更改结果")
            }

            // 处理时间戳
            var max: Book? = null
            // Keeps the first book holding the largest syncTimestamp; later ties don't replace it.
            // Every entry here must carry a syncTimestamp, since the !! on a null one throws
            // NullPointerException.
            result.updateList.forEach {
                if (max === null) {
                    max = it
                } else if (max?.syncTimestamp!! < it.syncTimestamp!!) {
                    max = it
                }
            }
            // The next page starts from the largest syncTimestamp in this page's updateList. The
            // comparison is by string, so "9" sorts after "10". Entries in deleteList move it
            // forward only on a page without updates; an empty page keeps the current one.
            timestamp = max?.syncTimestamp ?: result.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: timestamp
        } while (result.isGetNext == 1)

        // Updates run before deletes, so a book updated on one page and deleted on a later one
        // ends up deleted.
        updateList(updateList)
        deleteList(deleteList)
    }

    /**
     * Uploads each locally added book together with its added categories, then settles the
     * server's reply for that book before moving on. An OverCountException ends the loop: books
     * already handled keep their new state, the rest stay ADD, and the exception is logged rather
     * than rethrown.
     */
    @Throws(ForcedUpdatingException::class, UserException::class)
    suspend fun uploadBooks() {
        // 2: 新增状态
        val books = queryBooks(DataStatus.ADD)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">6. 账本【新增】 [${books.size}] 个</font>")
        try {
            for (book in books) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传账本 [${book.name}]")
                // 新增账本
                val params = AddBookParams()
                // Sends the categories SyncCategory returns for this book's localId in the same
                // request as the book.
                params.categoryList = SyncCategory.getAddCategoriesByBookId(book.localId)
                params.accountBook = book
                // Both timestamps are read again for each book, so they include whatever the
                // previous book's reply wrote.
                params.categoryTimestamp = SyncCategory.getMaxSyncTimestamp()
                params.accountBookTimestamp = getMaxSyncTimestamp()

                val result = HttpSync.addBook(params, user.guid).result
                // 编辑账本
                val editBook = result.editModel
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>当前编辑账本 [${editBook.name}]，比较修改时间大小")
                // Re-read after the network call because the user may have edited the book while
                // the request was in flight.
                val localBook = BookDBHelper.queryById(book.localId)
                // The dates are compared as strings. If the local updateDate sorts after the
                // server copy's, the local edit is kept and marked UPDATE so updateBooks uploads
                // it later; on a tie the server copy wins.
                if ((localBook.updateDate).compareTo(editBook.updateDate) > 0) {
                    // 本地修改时间大代表 网络请求过程中有修改
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE")
                    // 3: 修改状态
                    localBook.dataStatus = DataStatus.UPDATE
                    BookDBHelper.pureUpdate(localBook)
                } else {
                    // 否则网络数据为最新，拿来覆盖本地
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>服务器大或相等，网络覆盖本地")
                    // Writes the server's editModel over the local row in place of the row that
                    // was sent.
                    BookDBHelper.pureUpdate(editBook)
                }

                // 编辑分类
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>当前编辑分类 [${result.editCategoryList.size}] 个")
                // Indexes this book's local categories by localId. Returned categories with no
                // local match are skipped below, and on a duplicate localId the last entry wins.
                val map = CategoryDBHelper.queryCategories(book.localId).map { it.localId to it }.toMap()
                result.editCategoryList.forEach {
                    val category = map[it.localId]
                    if (category != null) {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>获取本地分类列表，如果存在于返回列表中，判断修改时间")
                        // Same rule as for the book: a strictly later local updateDate keeps the
                        // local category as UPDATE, otherwise the server copy overwrites it.
                        if ((category.updateDate).compareTo(it.updateDate) > 0) {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE")
                            // 3: 修改状态
                            category.dataStatus = DataStatus.UPDATE
                            CategoryDBHelper.pureUpdate(category)
                        } else {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>服务器大或相等，网络覆盖本地")
                            CategoryDBHelper.pureUpdate(it)
                        }
                    }
                }

                // 删除列表
                SyncCategory.deleteList(result.deleteCategoryList)

                // 更改列表
                SyncCategory.updateList(result.updateCategoryList)

                // 删除列表
                deleteList(result.deleteList)

                // 更改列表
                updateList(result.updateList)
            }
        } catch (e: OverCountException) {
            // Only the message is logged; the books after the failing one wait for the next run.
            TLog.e(TAG, e.message)
        }
    }

    /**
     * Uploads each book marked UPDATE, sending the current max timestamp with it, and applies the
     * delete and update lists the server returns. Nothing here resets the book's status directly;
     * any change to its row comes through those lists.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateBooks() {
        // 3: 修改状态
        val books = queryBooks(DataStatus.UPDATE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">14. 账本【修改】 [${books.size}] 个</font>")
        for (book in books) {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传：${book.name}")
            // Set on the in-memory object only, and recomputed per book because the previous reply
            // may have raised the maximum.
            book.accountBookTimestamp = getMaxSyncTimestamp()
            val result = HttpSync.updateBook(book, user.guid).result

            // 删除列表
            deleteList(result.deleteList)

            // 更改列表
            updateList(result.updateList)
        }
    }

    /**
     * Sends the localIds of all books marked DELETE in one request, then removes those rows
     * locally. If the request throws, the rows stay marked DELETE for a later run.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteBooks() {
        // 4: 删除状态
        val books = queryBooks(DataStatus.DELETE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">18. 账本【删除】 [${books.size}] 个</font>")
        // With nothing to delete, no request is made.
        if (books.isEmpty()) {
            return
        }
        val params = DeleteIdsParams()
        // For example, books with localIds a and b give "a,b".
        params.localIds = books.joinToString(",") { it.localId }
        HttpSync.deleteBook(params, user.guid)

        // 纯删除所有
        deleteList(books)
    }

    /**
     * Null means the server sent no list and does nothing; otherwise the whole collection is
     * deleted locally in one call.
     */
    fun deleteList(list: Collection<Book>?) {
        if (list != null) {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>账本删除列表 [${list.size}] 个")
            BookDBHelper.pureDelete(list)
        }
    }

    /**
     * Merges server books into the local table, matching on localId. Absent books are inserted;
     * present ones are handled by their local dataStatus, and within UPDATE by updateStatus: 1 for
     * a book edit, 2 for a budget edit, 3 for both. A null list is ignored.
     */
    fun updateList(netList: Collection<Book>?) {
        // 本地列表
        if (netList != null) {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>账本更改列表 [${netList.size}] 个")
            // The map is built once before the loop, so every entry is compared with the rows as
            // they were when the call began.
            val map = BookDBHelper2.queryBooksByUser().map { it.localId to it }.toMap()
            netList.forEach {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>网络账本 ${it.toHtmlString()}")
                val old = map[it.localId]
                if (old != null) {
                    // 更改列表
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地存在,根据状态判断修改")
                    // Only SYNCED, UPDATE and DELETE are handled; a local row in any other status
                    // is left unchanged.
                    when (old.dataStatus) {
                        // 未修改
                        DataStatus.SYNCED -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是已同步状态，网络覆盖本地")
                            BookDBHelper.pureUpdate(it)
                        }
                        // 修改
                        DataStatus.UPDATE -> {
                            // Saved first because branches 2 and 3 overwrite the server object's
                            // budget fields before using the server's values.
                            val updateDate = it.budgetUpdateDate
                            val budgetJson = it.budgetJson
                            // 当前客户端数据为修改
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>根据updateStatus判断修改")
                            // Any updateStatus other than 1, 2 or 3 leaves the row unchanged,
                            // timestamp included.
                            when (old.updateStatus) {
                                // 账本修改
                                1 -> {
                                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>如果是账本修改")
                                    // 当前修改为账本修改
                                    if ((it.updateDate).compareTo(old.updateDate) >= 0) {
                                        // 网络时间大或相等，数据库直接修改
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>服务器大或相等，网络覆盖本地")
                                        // The server copy replaces the whole local row, its
                                        // dataStatus and updateStatus included.
                                        BookDBHelper.pureUpdate(it)
                                    } else {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>本地大，覆盖本地budgetJson、budgetUpdateDate，网络时间戳")
                                        // The local book edit is newer, so its fields and UPDATE
                                        // status stay; only the timestamp and budget come from the
                                        // server, as the budget was not edited locally.
                                        old.syncTimestamp = it.syncTimestamp
                                        old.budgetUpdateDate = updateDate
                                        old.budgetJson = budgetJson
                                        BookDBHelper.pureUpdate(old)
                                    }
                                }
                                // 预算修改
                                2 -> {
                                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>如果是预算修改")
                                    // 当前修改为预算修改
                                    if ((!TextUtils.isEmpty(updateDate)) && (updateDate.compareTo(old.budgetUpdateDate) >= 0)) {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>服务器大或相等，网络覆盖本地")
                                        BookDBHelper.pureUpdate(it)
                                    } else {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>本地大，网络覆盖本地（除budgetJson、budgetUpdateDate字段，以及数据状态）")
                                        // Takes the server's book fields but keeps the local
                                        // budget and both statuses, so the budget edit is still
                                        // uploaded.
                                        it.budgetJson = old.budgetJson
                                        it.budgetUpdateDate = old.budgetUpdateDate
                                        it.updateStatus = old.updateStatus
                                        it.dataStatus = old.dataStatus
                                        BookDBHelper.pureUpdate(it)
                                    }
                                }
                                // 账本+预算修改
                                3 -> {
                                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>如果是账本+预算修改")

                                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>1. 比较账本修改时间")
                                    // Records which half the server won so the statuses can be
                                    // recomputed below.
                                    var isBook = false
                                    if ((it.updateDate).compareTo(old.updateDate) >= 0) {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>服务器大或相等，网络覆盖本地（除budgetJson、budgetUpdateDate字段）")
                                        it.budgetJson = old.budgetJson
                                        it.budgetUpdateDate = old.budgetUpdateDate
                                        it.dataStatus = old.dataStatus
                                        it.updateStatus = old.updateStatus
                                        BookDBHelper.pureUpdate(it)
                                        isBook = true
                                    } else {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>本地大，仅保存网络时间戳")
                                        old.syncTimestamp = it.syncTimestamp
                                        BookDBHelper.pureUpdate(old)
                                    }

                                    // Re-read so the budget step starts from the row the first
                                    // step just wrote; its budget fields still equal the local
                                    // ones because both branches kept them.
                                    val storedBook = BookDBHelper.queryById(old.localId)

                                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>2. 比较预算修改时间")
                                    var isBudget = false
                                    // Same budget test as in branch 2, against the stored row's
                                    // budgetUpdateDate.
                                    if (!TextUtils.isEmpty(updateDate) && updateDate.compareTo(storedBook.budgetUpdateDate) >= 0) {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>服务器大或相等，覆盖本地budgetJson、budgetUpdateDate，网络时间戳字段")
                                        isBudget = true
                                        storedBook.syncTimestamp = it.syncTimestamp
                                        storedBook.budgetUpdateDate = updateDate
                                        storedBook.budgetJson = budgetJson
                                        BookDBHelper.pureUpdate(storedBook)
                                    } else {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────</font>本地大，仅保存网络时间戳")
                                        isBudget = false
                                        storedBook.syncTimestamp = it.syncTimestamp
                                        BookDBHelper.pureUpdate(storedBook)
                                    }

                                    // Example: the server wins the book half but not the budget
                                    // half, so only the budget edit is pending and updateStatus
                                    // becomes 2. If the server wins neither half, the row stays
                                    // UPDATE with updateStatus 3.
                                    if (isBook && (!isBudget)) {
                                        // 账本都是服务器大，预算是本地大。 状态改为预算修改
                                        val currentBook = BookDBHelper.queryById(storedBook.localId)
                                        currentBook.dataStatus = DataStatus.UPDATE
                                        currentBook.updateStatus = 2
                                        BookDBHelper.pureUpdate(currentBook)
                                    } else if (isBudget && (!isBook)) {
                                        // 预算都是服务器大，账本是本地大。 状态改为账本修改
                                        val currentBook = BookDBHelper.queryById(storedBook.localId)
                                        currentBook.dataStatus = DataStatus.UPDATE
                                        currentBook.updateStatus = 1
                                        BookDBHelper.pureUpdate(currentBook)
                                    } else if (isBook && isBudget) {
                                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>触发了同时满足账本和预算都是服务器大，将两个状态改为0")
                                        // 账本，预算都是服务器大
                                        val currentBook = BookDBHelper.queryById(storedBook.localId)
                                        currentBook.dataStatus = DataStatus.SYNCED
                                        currentBook.updateStatus = 0
                                        BookDBHelper.pureUpdate(currentBook)
                                    }
                                }
                            }
                        }
                        // 删除
                        DataStatus.DELETE -> {
                            // The pending local delete is kept; taking the server timestamp keeps
                            // getMaxSyncTimestamp in step.
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是删除状态，仅保存网络时间戳")
                            old.syncTimestamp = it.syncTimestamp
                            BookDBHelper.pureUpdate(old)
                        }
                    }
                } else {
                    // A book absent when the call began is inserted as the server sent it.
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地不存在，插入网络账本 [${it.name}]")
                    // 没有，直接新增
                    BookDBHelper.pureInsert(it)
                }
            }
        }
    }

    /**
     * Both where conditions must hold, so only the current user's books in the given status are
     * returned, read on Dispatchers.Default.
     */
    suspend fun queryBooks(dataStatus: Int): List<Book> = withContext(Dispatchers.Default) {
        App.bookDao.queryBuilder()
            .where(BookDao.Properties.UserGuid.eq(user.guid))
            .where(BookDao.Properties.DataStatus.eq(dataStatus))
            .list()
    }

    /**
     * Returns the highest syncTimestamp among the current user's books in any status, or an empty
     * string when the user has none.
     */
    suspend fun getMaxSyncTimestamp(): String {
        return withContext(Dispatchers.Default) {
            App.bookDao.queryBuilder()
                .where(BookDao.Properties.UserGuid.eq(user.guid))
                .orderDesc(BookDao.Properties.SyncTimestamp)
                .limit(1)
                .unique()?.syncTimestamp ?: ""
        }
    }
}
