/*
 * Keeps the links between capital accounts and books for the current user in the CapitalBindBook
 * table. The two reBind overloads compare one side's existing links against a wanted list. They
 * send removals through markDelete and additions through insert, and both paths end in the pure*
 * methods, which call the DAO directly. A row still in ADD status is removed outright, while any
 * other row is kept and flagged DELETE, so the queries here leave it out.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CapitalBindBookDao
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.helper.BaseDBHelper
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.getBindList
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CapitalBindBookDBHelper2 : BaseDBHelper() {

	suspend fun queryAllBinds() = withDefault {
		// Only the current user's rows whose status is not DELETE are returned, so rows flagged by
		// markDelete no longer show up.
		App.getCapitalBindBookDao().queryBuilder().where(CapitalBindBookDao.Properties.UserGuid.eq(BaseDBHelper.getUser().guid))
			.where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list()
	}

	suspend fun getMD5() = withContext(Dispatchers.Default) {
		// This uses the same filter as queryAllBinds, and the hash depends on the order in which
		// the query returns the rows.
		val allBinds = App.getCapitalBindBookDao().queryBuilder()
			.where(CapitalBindBookDao.Properties.UserGuid.eq(BaseDBHelper.getUser().guid))
			.where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
			.list()
		// The createDate values are joined with no separator and then hashed, so adding, removing
		// or reordering a bind changes the result.
		MD5.getMD5(
			allBinds.joinToString("") {
				it.createDate
			}
		)
	}

	suspend fun reBind(capital: CapitalAccount, nowList: List<Book>) = withDefault {
		// The lists are compared by book localId. With existing binds to books A and B and a
		// nowList of B and C, A's bind is marked deleted, C gets a new bind, and B is left as it
		// is.
		val bindList = capital.getBindList()
		bindList.filter { old ->
			nowList.none { now -> old.accountbookId == now.localId }
		}.forEach { markDelete(it) }
		nowList.filter { now ->
			bindList.none { old -> old.accountbookId == now.localId }
		}.forEach {
			insert(it.localId, capital.localId)
		}
	}

	/**
	 * This is the same comparison keyed by capital account localId, but unlike the overload above
	 * it is not suspend and runs on the caller's thread.
	 */
	fun reBind(book: Book, nowList: List<CapitalAccount>) {
		val bindList = book.getBindList()
		bindList.filter { old ->
			nowList.none { now -> old.capitalAccountId == now.localId }
		}.forEach { markDelete(it) }
		nowList.filter { now ->
			bindList.none { old -> old.capitalAccountId == now.localId }
		}.forEach {
			// insert takes the book id first and the capital id second, so the argument order
			// matters here.
			insert(book.localId, it.localId)
		}
	}

	/**
	 * Every bind returned for the account goes through markDelete, and the account row itself is
	 * not touched.
	 */
	fun delete(capital: CapitalAccount) {
		capital.getBindList().forEach {
			markDelete(it)
		}
	}

	/**
	 * A row already in DELETE status is skipped so it is not updated again. A row in ADD status is
	 * removed from the table, and any other status becomes DELETE and is written back.
	 */
	fun markDelete(bind: CapitalBindBook) {
		// already marked as deleted
		if (bind.dataStatus == DataStatus.DELETE) {
			return
		}
		if (bind.dataStatus == DataStatus.ADD) {
			pureDelete(bind)
		} else {
			bind.dataStatus = DataStatus.DELETE
			pureUpdate(bind)
		}
	}

	fun insert(bookId: String, capitalId: String) {
		val bean = CapitalBindBook()
		bean.userGuid = BaseDBHelper.getUser().guid
		bean.createDate = curUTCTime()
		bean.localId = Common.uuid()
		bean.capitalAccountId = capitalId//这个是CapitalAccount实体类的localId
		bean.accountbookId = bookId//这个是Book实体类的localId
		// New rows start in ADD status, which lets markDelete remove them outright instead of
		// flagging them.
		bean.dataStatus = DataStatus.ADD
		pureInsert(bean)
	}

	/**
	 * deleteInTx removes the whole list in one transaction, and these pure methods bypass the
	 * status rules above.
	 */
	fun pureDelete(list: List<CapitalBindBook>) = App.getCapitalBindBookDao().deleteInTx(list)
	fun pureDelete(bean: CapitalBindBook) = App.getCapitalBindBookDao().delete(bean)
	fun pureUpdate(bean: CapitalBindBook) {
		App.getCapitalBindBookDao().update(bean)
	}

	fun pureInsert(bean: CapitalBindBook) {
		App.getCapitalBindBookDao().insert(bean)
	}
}
