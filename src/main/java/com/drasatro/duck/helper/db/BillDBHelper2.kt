/*
 * Reads and writes bills through the greenDAO BillDao. Most queries combine
 * BillDBHelper.getUserCondition() with a filter that hides soft-deleted rows (DataStatus.DELETE).
 * Writes track sync state: new bills become ADD, and edits to SYNCED bills become UPDATE. Deleting
 * a bill that was never synced (ADD) removes the row, while any other bill is only marked DELETE.
 * Batch writes, and save unless post is false, then dispatch the bill and capital flags through
 * StaticDataManager so listeners reload; save also reports analytics events through UMUtils.
 */
package com.drasatro.duck.helper.db

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BillDao
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.common.BillListProvider
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.Duck2Utils
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.local
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.addFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 账单的增删改查操作
 */
object BillDBHelper2 {
    const val TAG = "BillDBHelper2"

    /**
     * Returns a book's live bills, newest createDate first; bills with the same createDate are
     * ordered by updateDate, newest first.
     */
    fun queryBills(bookId: String): List<Bill> {
        val list = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
            .where(BillDao.Properties.AccountBookId.eq(bookId))
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .orderDesc(BillDao.Properties.CreateDate)
            .orderDesc(BillDao.Properties.UpdateDate)
            .list()
        return list
    }

    /**
     * Uses the same filters as queryBills(bookId) but counts in SQL instead of loading rows, and
     * applies no ordering.
     */
    fun queryBillsCount(bookId: String): Long = App.getBillDao().queryBuilder()
        .where(BillDBHelper.getUserCondition())
        .where(BillDao.Properties.AccountBookId.eq(bookId))
        .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
        .count()

    /**
     * Counts the live bills whose LocalParentId points at parentId, such as refund or fee children
     * of a parent bill.
     */
    fun queryChildBillsCount(parentId: String): Long = App.getBillDao().queryBuilder()
        .where(BillDBHelper.getUserCondition())
        .where(BillDao.Properties.LocalParentId.eq(parentId))
        .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
        .count()

    fun queryBillsCountByCategory(categoryId: String): Long {
        val count = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
            .where(BillDao.Properties.CategoryId.eq(categoryId))
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .count()
        return count
    }

    fun queryBillsByCategory(categoryId: String): List<Bill> {
        val list = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
            .where(BillDao.Properties.CategoryId.eq(categoryId))
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .list()
        return list
    }

    /**
     * When bookId is null, the apply block adds no book condition, so bills from every book using
     * this capital account are returned.
     */
    fun queryBillsByCapital(capitalId: String, bookId: String?): List<Bill> {
        val list = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
            .where(BillDao.Properties.CapitalAccountId.eq(capitalId))
            .apply { bookId?.let { where(BillDao.Properties.AccountBookId.eq(it)) } }
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .orderDesc(BillDao.Properties.CreateDate)
            .list()
        return list
    }

    /**
     * Runs the query on Dispatchers.Default and hashes every live bill's updateDate joined with no
     * separator. Adding or removing a bill, or touching any updateDate, changes the digest. No
     * ordering is requested, so the digest also depends on the row order the query returns.
     */
    suspend fun getMD5(): String {
        return withContext(Dispatchers.Default) {
            val list = App.getBillDao().queryBuilder()
                .where(BillDBHelper.getUserCondition())
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list()
            MD5.getMD5(list.joinToString(separator = "") { it.updateDate })
        }
    }

    /**
     * Matches on the current user's guid directly instead of getUserCondition(), and does not
     * exclude DELETE rows, so soft-deleted bills are included.
     */
    fun queryBillsByUser(): List<Bill> {
        val list = App.getBillDao().queryBuilder()
            .where(BillDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
            .list()
        return list
    }

    /**
     * 过滤掉删除的
     */
    fun queryByUserFilterDelete(): List<Bill> {
        val list = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .orderDesc(BillDao.Properties.CreateDate)
            .orderDesc(BillDao.Properties.UpdateDate)
            .list()
        return list
    }

    /**
     * 按日期或金额倒序排序后转换为列表数据
     */
    fun convert(
        bills: List<Bill>,
        sortByDate: Boolean,
        listener: (List<MultiItemEntity>) -> Unit
    ) {
        val newBillList: List<MultiItemEntity>
        // Sorts descending by createDate or by amount, then groups the result with
        // BillListProvider; the listener is called synchronously before convert returns.
        if (sortByDate) {
            //按日期排序
            newBillList = BillListProvider.getList(
                bills.sortedByDescending { it.createDate }.toMutableList()
            )
        } else {
            //按金额排序
            newBillList = BillListProvider.getList(
                bills.sortedByDescending { it.amount }.toMutableList()
            )
        }
        listener(newBillList)
    }

    /**
     * 查询指定日期之间匹配categoryId的账单
     * @param dateSpan 为1个元素时表示起始时间，为2个元素时表示起始和结束时间
     */
    fun queryBills(
        dateSpan: Array<String>? = null,
        categoryIds: Collection<*>
    ): List<Bill> {
        // Logs only the first element of dateSpan.
        TLog.e("logcat", "dateSpan:${dateSpan?.get(0)}\tcategoryIds:$categoryIds")
        val builder = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
        builder.where(BillDao.Properties.CategoryId.`in`(categoryIds))
        dateSpan?.let {
            // With one element, bills from that start time onward match. Otherwise elements 0 and
            // 1 become the bounds of an SQL BETWEEN, which includes both ends. Both strings are
            // converted to UTC first because createDate is stored in UTC.
            if (dateSpan.size == 1) {
                val start = utc(dateSpan[0])
                builder.where(BillDao.Properties.CreateDate.ge(start))
            } else {
                val todayEnd = utc(dateSpan[1]) // utc时间
                val start =
                    utc(dateSpan[0]) //utc时间
                builder.where(
                    BillDao.Properties.CreateDate.between(start, todayEnd)
                )
            }
        }
        val list = builder
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .orderDesc(BillDao.Properties.CreateDate)
            .orderDesc(BillDao.Properties.UpdateDate)
            .list()
        return list
    }

    fun queryFeeBill(billId: String): Bill? {
        val list = App.getBillDao().queryBuilder()
            .where(BillDBHelper.getUserCondition())
            .where(BillDao.Properties.LocalParentId.eq(billId))
            .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .list()
        // Returns the first live child of billId, or null when there is none. No ordering is set,
        // so with several children the row picked is whatever the query returns first.
        return if (list.size > 0) list[0] else null
    }

    fun processFeeBill(list: List<Bill>) {
    }

    /**
     * A field is overwritten only when asked: tagStatus or capitalStatus must equal 2, and book or
     * category must be non-null. With capitalStatus 2 and a null account, capitalAccountId becomes
     * "".
     */
    fun batchUpdate(
        bills: List<Bill>,
        book: Book?,
        category: Category?,
        account: CapitalAccount?,
        tags: List<BillTag>,
        tagStatus: Int,
        capitalStatus: Int,
        date: String?,
        time: String?
    ) {
        val tagIds = tags.joinToString(",") { it.localId }
        TLog.e("logcat", "tagIds:$tagIds   status:$tagStatus")
        for (bill in bills) {
            // Only SYNCED bills move to UPDATE. ADD bills keep ADD, so delete() can still remove
            // them outright.
            if (bill.dataStatus == DataStatus.SYNCED) {
                bill.dataStatus = DataStatus.UPDATE
            }
            bill.updateDate = curUTCTime()
            if (capitalStatus == 2) {
                bill.capitalAccountId = account?.localId ?: ""
            }
            if (tagStatus == 2) {
                bill.tagIds = tagIds
            }
            category?.let { bill.categoryId = it.localId }
            book?.let { bill.accountBookId = it.localId }
            // Rebuilds createDate in local time. localTime is split into its first 8 characters
            // (the date part) and characters 8 to 13 (the 6-character time part). A given date
            // contributes its first 8 characters and a given time is appended as it is. The
            // 14-character result is then converted back to UTC. Example: if only time is passed,
            // the bill keeps its local date and takes the new time.
            if (date != null || time != null) {
                val createTime = bill.createDate
                val localTime = local(createTime)
                val d: String = date?.substring(0, 8) ?: localTime.substring(0, 8)
                val t: String = time ?: localTime.substring(8, 14)
                bill.createDate = utc(d + t)
                TLog.e(TAG, "d+t:$d$t")
            }
        }
        // Writes all changed bills in one transaction, then notifies listeners once.
        App.getBillDao().updateInTx(bills)
        StaticDataManager.getInstance()
            .dispatchData(addFlags(0, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
    }

    fun batchUpdate(bills: List<Bill>) {
        for (bill in bills) {
            if (bill.dataStatus == DataStatus.SYNCED) {
                bill.dataStatus = DataStatus.UPDATE
            }
            bill.updateDate = curUTCTime()
        }
        App.getBillDao().updateInTx(bills)
        StaticDataManager.getInstance()
            .dispatchData(addFlags(0, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
    }

    /**
     * Each delete() recurses into child bills. The bill and capital flags are dispatched once,
     * after the loop.
     */
    fun batchDelete(bills: List<Bill>) {
        for (bill in bills) {
            delete(bill)
        }
        StaticDataManager.getInstance()
            .dispatchData(addFlags(0, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
    }

    /**
     * Stamps the owner, update time and ADD status before the plain insert; save() uses this for
     * bills not yet stored.
     */
    fun markInsert(bill: Bill) {
        bill.updateDate = curUTCTime()
        bill.userGuid = UserHelper.getInstance().user.guid
        bill.dataStatus = DataStatus.ADD
        pureInsert(bill)
    }

    /**
     * Reloads the bill by localId, so only the stored row's state counts and an id with no stored
     * row does nothing. Children are deleted before the parent so that no child is left pointing
     * at a missing or deleted parent.
     */
    fun delete(bill_: Bill) {
        //1.删除本表
        val bill = queryById(bill_.localId)
        bill?.let {
            //先删除子账单
            val childBill = BillDBHelper.queryChildBillsById(it.localId)
            childBill?.let {
                for (billChild in childBill) {
                    delete(billChild)
                }
            }
            // An ADD bill has no server copy and is removed from the table. Any other bill is
            // marked DELETE with a fresh updateDate and kept as a row until it is synced.
            if (it.dataStatus == DataStatus.ADD) {//未同步到服务器端，直接删除
                pureDelete(it)
            } else {
                it.dataStatus = DataStatus.DELETE
                it.updateDate = curUTCTime()
                pureUpdate(it)
            }
        }
    }

    /**
     * 获得退款账单相关的退款链， 1.(若入参为母单)入参根单以及其退款子单，2.(若入参为子单)此子单的根单以及其余子单
     * @param bill 母单或者子单 attr=1 || attr=4
     * @return list
     */
    fun getRefundChainList(bill: Bill): List<Bill> {
        // The result lists the root first, then its children. It is empty when the bill's
        // attribute is neither 1 nor 4, when the parent cannot be loaded, or when the root has no
        // children.
        val list = arrayListOf<Bill>()
        if (bill.attribute == 1) {//主单
            val childList = BillDBHelper.queryChildBillsById(bill.localId)
            if (childList.size > 0) {
                list.add(bill)
                list.addAll(childList)
            }
        } else if (bill.attribute == 4) {
            // For a child (attribute 4), the chain is built from its parent, so the child itself
            // appears among the returned children.
            val parent = queryById(bill.localParentId)
            parent?.let {
                val childList = BillDBHelper.queryChildBillsById(parent.localId)
                if (childList.size > 0) {
                    list.add(parent)
                    list.addAll(childList)
                }
            }
        }
        return list
    }

    fun save(bill: Bill,billType: String = "",post :Boolean = true) {
        // Whether a stored row with this localId exists decides between inserting and updating.
        val storedBill = App.getBillDao().load(bill.localId)
        if (storedBill == null) {
            markInsert(bill)
            UMUtils.onEvent("create_bill", UMUtils.getIsVIPValue())

        } else {
            if (storedBill.dataStatus == DataStatus.SYNCED) {
                bill.dataStatus = DataStatus.UPDATE
            }
            // Copies the stored syncTimestamp onto the incoming object so that the update does not
            // overwrite it with the caller's value.
            bill.syncTimestamp = storedBill.syncTimestamp
            bill.updateDate = curUTCTime()
            pureUpdate(bill)
            UMUtils.onEvent("bill_edit")

        }
        //更新用户喜欢账户
        when {
            // Saves the bill's capital account as the preferred account for its book: expense for
            // attribute 1, income for attribute 2.
            bill.attribute == 1 -> {
                //支出
                Duck2Utils.saveExpenseAccount(bill.accountBookId, bill.capitalAccountId)
            }
            bill.attribute == 2 -> {//收入
                Duck2Utils.saveIncomeAccount(bill.accountBookId, bill.capitalAccountId)
            }
        }

        //备注字数
        UMUtils.onEvent("create_note_word", UMUtils.getWordsCount(bill.remarks?.length?:0))

        //账单类型
        if(bill.localParentId.isNullOrEmpty()){
            // Top-level bills report their attribute type, and report the account type only when
            // the capital account is found in StaticDataManager's capitalMap.
            UMUtils.onEvent("create_bill_type",UMUtils.getBillAttr(bill.attribute))
            val capitalAccount = StaticDataManager.getInstance().capitalMap[bill.capitalAccountId]
            capitalAccount?.let {
                UMUtils.onEvent("create_bill_account",UMUtils.getCapitalType(capitalAccount))
            }
        }else{
            // Child bills report attribute 4 as a refund and report any other attribute with the
            // billType argument passed by the caller.
            if(bill.attribute == 4){
                UMUtils.onEvent("create_bill_type","退款")
            }else{
                UMUtils.onEvent("create_bill_type",billType)
            }
        }

        //标签个数
        val tagIds = bill.tagIds
        // Counts tags by splitting the comma-joined ids, so "a,b,c" gives 3; a null or empty
        // tagIds gives 0.
        val tagCount = if(tagIds.isNullOrEmpty()) 0 else {
            tagIds.split(",").size
        }

        UMUtils.onEvent("create_bill_tag",tagCount.toString())

        // With post false, the row is already written and the analytics are already sent; only the
        // listener dispatch is skipped.
        if(!post) return

        StaticDataManager.getInstance()
            .dispatchData(addFlags(0, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))

    }

    fun pureUpdate(bill: Bill) {
        // Loads the previous row before updating so its capital account can be compared with the
        // new one. When the previous row had a category and its capital account changed, the
        // previous bill is passed to CategoryDBHelper.checkToDelete.
        val temp = BillDBHelper.queryById(bill.localId)
        App.getBillDao().update(bill)
        //资金账户变更后，检查原账单
        if (!TextUtils.isEmpty(temp.categoryId) && temp.capitalAccountId != bill.capitalAccountId) { //有分类
            CategoryDBHelper.checkToDelete(temp)
        }
    }

    fun pureInsert(bill: Bill) {
        App.getBillDao().insert(bill)
    }

    fun pureDelete(bill: Bill) {
        App.getBillDao().delete(bill)
    }

    /**
     * Loads by primary key with no user or DELETE filter, so soft-deleted bills are returned too.
     */
    fun queryById(localId: String): Bill? {
        return App.getBillDao().load(localId)
    }
}
