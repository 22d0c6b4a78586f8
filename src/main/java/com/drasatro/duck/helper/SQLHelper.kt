/*
 * Computes an account's balance with one SQL query over the app database, and maps Bill, Book and
 * Category models into ContentValues keyed by their table column names. All database access goes
 * through App.app.database. The convert functions only copy fields and never touch the database.
 */
package com.drasatro.duck.helper

import android.content.ContentValues
import com.drasatro.duck.App
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Category
import java.math.BigDecimal
import java.math.RoundingMode

object SQLHelper {
    const val TAG = "SQLHelper"

    /**
     * 获取指定账户理论余额
     */
    fun getTheoryAmount(accountId: String): Double {
        // Balance is built from three parts. Outflows are negated: ATTRIBUTE 1 on this account, or
        // ATTRIBUTE 3 sent from it. Inflows are added: ATTRIBUTE 2 or 4 on it, or ATTRIBUTE 3 sent
        // to it. Every adjustment record is added too. Rows with DATA_STATUS 4 are left out, and
        // IFNULL turns an empty sum into 0. All five ? placeholders bind accountId. Example: a 30
        // expense, a 20 transfer out, a 100 income and a 5 adjustment give -50 + 100 + 5 = 55.
        val cursor =
           App.app.database.rawQuery("select (\n" +
                "(select IFNULL(-sum(AMOUNT),0)  from BILL where ((CAPITAL_ACCOUNT_ID=? and ATTRIBUTE=1) or (TRANSFER_FROM=? and ATTRIBUTE=3)) and DATA_STATUS<>4)+\n" +
                "(select IFNULL(sum( AMOUNT),0)  from BILL where ((CAPITAL_ACCOUNT_ID=? and (ATTRIBUTE=2 or ATTRIBUTE=4)) or (TRANSFER_TO=?  and ATTRIBUTE=3)) and DATA_STATUS<>4)+\n" +
                "(select IFNULL(sum( AMOUNT),0)  from CAPITAL_AMOUNT_UPDATE_RECORD_BEAN where CAPITAL_ACCOUNT_ID=?  and DATA_STATUS<>4))\n" +
                "as capitalAmount", arrayOf(accountId, accountId, accountId, accountId, accountId))
        // The select holds only scalar subqueries and has no FROM, so it yields exactly one row
        // and moveToFirst lands on it.
        cursor.moveToFirst()
        val index = cursor.getColumnIndex("capitalAmount")
        // BigDecimal takes the double's exact binary value and then rounds half-up to two places,
        // so 0.125 becomes 0.13.
        val amount = BigDecimal(cursor.getDouble(index)).setScale(2, RoundingMode.HALF_UP).toDouble()
        cursor.close()
        return amount
    }

    /**
     * 原生方法
     */
    fun rawQuery(sql: String) {
        // The returned cursor is moved once and closed, so no result is read back.
        App.app.database.rawQuery(sql, null).use { it.moveToFirst() }
    }

    /**
     * Keys must match the BILL column names used in the balance query above. A null field is
     * stored as a null column value.
     */
    fun convert(bill: Bill): ContentValues {
        val values = ContentValues()
        values.put("LOCAL_ID", bill.localId)
        values.put("USER_GUID", bill.userGuid)
        values.put("CATEGORY_ID", bill.categoryId)
        values.put("ACCOUNT_BOOK_ID", bill.accountBookId)
        values.put("AMOUNT", bill.amount)
        values.put("ATTRIBUTE", bill.attribute)
        values.put("SERVER_CREATE_DATE", bill.serverCreateDate)
        values.put("UPDATE_DATE", bill.updateDate)
        values.put("CREATE_DATE", bill.createDate)
        values.put("REMARKS", bill.remarks)
        values.put("IMAGES", bill.images)
        values.put("SYNC_TIMESTAMP", bill.syncTimestamp)
        values.put("PUBLIC1", bill.public1)
        values.put("PUBLIC2", bill.public2)
        values.put("CAPITAL_ACCOUNT_ID", bill.capitalAccountId)
        values.put("TRANSFER_FROM", bill.transferFrom)
        values.put("TRANSFER_TO", bill.transferTo)
        values.put("DATA_STATUS", bill.dataStatus)
        values.put("LOCAL_PARENT_ID", bill.localParentId)
        return values
    }

    /**
     * Maps Book fields onto their column names one to one, including the four budget fields.
     */
    fun convert(book: Book): ContentValues {
        val values = ContentValues()
        values.put("LOCAL_ID", book.localId)
        values.put("USER_GUID", book.userGuid)
        values.put("NAME", book.name)
        values.put("START_DAY", book.startDay)
        values.put("CREATE_DATE", book.createDate)
        values.put("SORT", book.sort)
        values.put("UPDATE_DATE", book.updateDate)
        values.put("IS_DELETE", book.isDelete)
        values.put("FORMWORK_ID", book.formworkId)
        values.put("SYNC_TIMESTAMP", book.syncTimestamp)
        values.put("PUBLIC1", book.public1)
        values.put("PUBLIC2", book.public2)
        values.put("DATA_STATUS", book.dataStatus)
        values.put("BUDGET_AMOUNT", book.budgetAmount)
        values.put("BUDGET_CYCLE", book.budgetCycle)
        values.put("BUDGET_JSON", book.budgetJson)
        values.put("BUDGET_UPDATE_DATE", book.budgetUpdateDate)
        values.put("UPDATE_STATUS", book.dataStatus)
        return values
    }

    /**
     * Category fields map to their columns as they are, with no conversion of TAG_NAMES, COLOR_HEX
     * or BUDGET_AMOUNT.
     */
    fun convert(category: Category): ContentValues {
        val values = ContentValues()
        values.put("LOCAL_ID", category.localId)
        values.put("SYS_CATEGORY_ID", category.sysCategoryId)
        values.put("USER_GUID", category.userGuid)
        values.put("NAME", category.name)
        values.put("COLOR_HEX", category.colorHex)
        values.put("ICON_ID", category.iconId)
        values.put("TAG_NAMES", category.tagNames)
        values.put("ATTRIBUTE", category.attribute)
        values.put("ACCOUNT_BOOK_ID", category.accountBookId)
        values.put("LOCAL_PARENT_ID", category.localParentId)
        values.put("SORT", category.sort)
        values.put("UPDATE_DATE", category.updateDate)
        values.put("SYNC_TIMESTAMP", category.syncTimestamp)
        values.put("IS_DELETE", category.isDelete)
        values.put("DATA_STATUS", category.dataStatus)
        values.put("BUDGET_AMOUNT", category.budgetAmount)
        return values
    }
}
