/*
 * Clears the current user's data in seven tables, in this order: books, bills, bill tags,
 * categories, capital accounts, capital-book binds and capital amount update records. Each table
 * follows the same rule as CapitalBindBookDBHelper2.markDelete. The user's rows not yet in DELETE
 * status are loaded, those in ADD status are deleted, and the rest are flagged DELETE and updated.
 * Finally, the bill delete timestamp stored in MMKV for the user is overwritten.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BillDao
import com.drasatro.duck.data.greendao.BillTagDao
import com.drasatro.duck.data.greendao.BookDao
import com.drasatro.duck.data.greendao.CapitalAccountDao
import com.drasatro.duck.data.greendao.CapitalAmountUpdateRecordBeanDao
import com.drasatro.duck.data.greendao.CapitalBindBookDao
import com.drasatro.duck.data.greendao.CategoryDao
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.withDefault

object DataDBHelper {

	/**
	 * No transaction wraps these steps, so an exception partway through leaves the earlier tables
	 * already changed. The user guid is read again for each query.
	 */
	suspend fun clearAll(): Unit = withDefault {
		App.getBookDao().queryBuilder().where(BookDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list()
			.forEach {
				// For example, a book in ADD status is removed from the table, while a book in any
				// other status stays with its status set to DELETE.
				if (it.dataStatus == DataStatus.ADD) {
					App.getBookDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getBookDao().update(it)
				}
			}

		App.getBillDao().queryBuilder().where(BillDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list().forEach {
				if (it.dataStatus == DataStatus.ADD) {
					App.getBillDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getBillDao().update(it)
				}
			}

		App.getBillTagDao().queryBuilder().where(BillTagDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list()
			.forEach {
				if (it.dataStatus == DataStatus.ADD) {
					App.getBillTagDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getBillTagDao().update(it)
				}
			}

		App.getCategoryDao().queryBuilder().where(CategoryDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list()
			.forEach {
				if (it.dataStatus == DataStatus.ADD) {
					App.getCategoryDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getCategoryDao().update(it)
				}
			}

		// Capital accounts are cleared before their binds, and the binds are handled directly
		// below rather than through CapitalBindBookDBHelper2.delete.
		App.getCapitalAccountDao().queryBuilder()
			.where(CapitalAccountDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list()
			.forEach {
				if (it.dataStatus == DataStatus.ADD) {
					App.getCapitalAccountDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getCapitalAccountDao().update(it)
				}
			}

		// Binds are selected by user guid alone, so binds whose account or book was already
		// handled above are still included.
		App.getCapitalBindBookDao().queryBuilder()
			.where(CapitalBindBookDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
			.list().forEach {
				if (it.dataStatus == DataStatus.ADD) {
					App.getCapitalBindBookDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getCapitalBindBookDao().update(it)
				}
			}

		App.getCapitalAmountUpdateRecordBeanDao().queryBuilder()
			.where(CapitalAmountUpdateRecordBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
			.where(CapitalAmountUpdateRecordBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
			.list().forEach {
				if (it.dataStatus == DataStatus.ADD) {
					App.getCapitalAmountUpdateRecordBeanDao().delete(it)
				} else {
					it.dataStatus = DataStatus.DELETE
					App.getCapitalAmountUpdateRecordBeanDao().update(it)
				}
			}

		// appendGuid makes the key specific to the user, and its value is replaced with an empty
		// string only after all tables are done.
		MMKVUtil.put("bill_delete_timestamp".appendGuid(), "")
	}
}
