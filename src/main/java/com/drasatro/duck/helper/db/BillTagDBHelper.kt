/*
 * Stores, queries and deletes BillTag rows through the greenDAO BillTagDao, with almost every
 * query limited to the current user's guid. Writes keep a sync state in dataStatus: new rows start
 * as ADD, edits to SYNCED rows become UPDATE, and removed rows either leave the table or are
 * marked DELETE. Deleting a tag that bills still use only sets isDelete to 1, so those bills keep
 * their tag. save also sends the changed tag out through StaticDataManager and logs count events
 * through UMUtils.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BillTagDao
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.BaseDBHelper
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.addFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.greendao.query.WhereCondition

object BillTagDBHelper : BaseDBHelper() {


    /**
     * A getter, so each access reads getUser() again and follows whichever user is current.
     */
    val userCondition2: WhereCondition
        get() =
            BillTagDao.Properties.UserGuid.eq(getUser().guid)


    /**
     * Joins the updateDate of the user's tags that are not DELETE, in the order the query returns
     * them, and hashes the result; adding, removing or editing any such tag changes the hash.
     */
    suspend fun getMD5() = withContext(Dispatchers.Default) {
        val list = App.getBillTagDao().queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(getUser().guid))
                .where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list()
        val md5 = list.joinToString("") {
            it.updateDate
        }
        MD5.getMD5("$md5")
    }


    /**
     * 按 localId 查找，有的话就更新，没有就新增
     */
    fun save(entity: BillTag) {
        // Whether a row with this localId already exists decides between insert and update.
        val tagById = App.getBillTagDao().load(entity.localId)
        entity.updateDate = curUTCTime()
        if (tagById == null) {
            entity.createDate = entity.updateDate
            entity.userGuid = getUser().guid
            entity.dataStatus = DataStatus.ADD
            // Sort is a millisecond string compared as text by orderAsc, so the order holds only
            // while the values have the same number of digits.
            entity.sort = System.currentTimeMillis().toString()
            pureInsert(entity)
            /**
             * 友盟统计
             */
            val desc = if (entity.attribute == 1) "tag_expense" else "tag_income"
            /**
             * 友盟统计
             */
            var count = 0
            // Counts the cached tags in the same book with the same attribute, then adds one for
            // the new tag; for example, 3 matches are reported as "4".
            StaticDataManager.getInstance().tags.forEach {
                if (it.accountBookId == entity.accountBookId &&
                        it.attribute == entity.attribute &&
                        entity.isDelete == 0) ++count
            }
            UMUtils.onEvent(desc, (++count).toString())
        } else {
            // Only SYNCED rows become UPDATE; an ADD row stays ADD because it still has to be
            // inserted on sync.
            if (tagById.dataStatus == DataStatus.SYNCED) {
                entity.dataStatus = DataStatus.UPDATE
            }
            // Copies syncTimestamp from the stored row, since update writes every column and would
            // otherwise replace it with the entity's value.
            entity.syncTimestamp = tagById.syncTimestamp
            pureUpdate(entity)
        }

        // The dispatched flags combine the tag flag with FLAG_ADD or FLAG_UPDATE, chosen by
        // whether the row existed before this call.
        StaticDataManager.getInstance().dispatchData(
                0.addFlags(Event.FLAG_DISPATCH_TAG, if (tagById == null) Event.FLAG_ADD else Event.FLAG_UPDATE),
                entity)
    }

    fun pureInsert(tag: BillTag) {
        App.getBillTagDao().insert(tag)
    }

    fun pureInsert(entity: List<BillTag>) {
        App.getBillTagDao().insertInTx(entity)
    }


    fun pureDelete(tag: BillTag) {
        App.getBillTagDao().delete(tag)
    }

    fun pureUpdate(tag: BillTag) {
        App.getBillTagDao().update(tag)
    }

    fun inChildUse(tag: BillTag): Boolean {
        var inUse = false
        val billTags = queryChildBillTagNotFilterIsDelete(tag)
        // Checks every child without stopping early; the result is true if any child is used by a
        // bill.
        for (billTag in billTags) {
            if (BillDBHelper.inUse(billTag)) {
                inUse = true
            }
        }
        return inUse
    }

    /**
     * Child tags are those whose LocalParentId equals the parent's localId; rows with isDelete 1
     * are kept, but DELETE rows are left out.
     */
    fun queryChildBillTagNotFilterIsDelete(parentBillTag: BillTag): List<BillTag> {
        return App.getBillTagDao().queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(getUser().guid))
                .where(BillTagDao.Properties.LocalParentId.eq(parentBillTag.localId))
                .where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(BillTagDao.Properties.Sort)
                .list()
    }
   
     /**
     *判断当前标签及其子标签是否被使用
     * 如果被使用设置isDelete为1
     * 否则删除
     */
    @JvmStatic
    fun delete(entity_: BillTag, um: Boolean = false) {
        // Reloads the tag so the stored dataStatus and isDelete are used, not the values on the
        // passed copy.
        val tag = queryById(entity_.localId)
        if (tag != null) {
            // A tag used by bills, directly or through a child, is only hidden with isDelete 1 so
            // its bills still have it.
            if (BillDBHelper.inUse(tag) || inChildUse(tag)) {
                /**
                 *  已经更新了isDelete不需要重复更新
                 */
                if (tag.isDelete != 1) {
                    if (tag.dataStatus == DataStatus.SYNCED) {
                        tag.dataStatus = DataStatus.UPDATE
                    }
                    tag.isDelete = 1
                    tag.updateDate = curUTCTime()
                    pureUpdate(tag)
                    TLog.e("logcat", "delete:" + tag.name + " -- isDelete:" + tag.isDelete)
                }
            } else {
                // A row still ADD was never synced and is removed outright; any other row is
                // marked DELETE so the removal can be synced.
                if (tag.dataStatus == DataStatus.ADD) pureDelete(tag)
                else {
                    tag.dataStatus = DataStatus.DELETE
                    tag.updateDate = curUTCTime()
                    pureUpdate(tag)
                }
            }
        }

        if (um) {
            UMUtils.onEvent("tag_delete", UMUtils.getIsVIPValue())
            /**
             * 友盟统计
             */
            val desc = if (entity_.attribute == 1) "tag_expense" else "tag_income"
            var count = 0
            StaticDataManager.getInstance().tags.forEach {
                if (it.accountBookId == entity_.accountBookId &&
                        it.attribute == entity_.attribute &&
                        entity_.isDelete == 0) ++count
            }
            // Same count as in save, minus one for the removed tag; 3 matches are reported as "2".
            UMUtils.onEvent(desc, (--count).toString())
        }
    }


    fun queryTagsByUser(): List<BillTag> {
        return App.getBillTagDao().queryBuilder().where(BillTagDao.Properties.UserGuid.eq(getUser().guid)).list()
    }


    fun queryById(localId: String): BillTag? {
        return App.getBillTagDao().load(localId)
    }

    /**
     * 当前账本未删除的一级标签
     */
    fun queryByBookId(bookId: String): List<BillTag> {
        // Top-level tags are those whose LocalParentId is null or empty.
        return App.getBillTagDao().queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(getUser().guid))
                .where(BillTagDao.Properties.IsDelete.eq(0))
                .where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BillTagDao.Properties.AccountBookId.eq(bookId))
                .whereOr(BillTagDao.Properties.LocalParentId.isNull(), BillTagDao.Properties.LocalParentId.eq(""))
                .orderAsc(BillTagDao.Properties.Sort)
                .list()
    }

    fun queryByUserFilterDelete(): List<BillTag> {
        return App.getBillTagDao().queryBuilder()
                .where(userCondition2)
                .where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(BillTagDao.Properties.Sort).list()
    }

    @JvmStatic
    fun getTagList(bookId: String): List<BillTag> {
        return App.getBillTagDao().queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(getUser().guid))
                .where(BillTagDao.Properties.AccountBookId.eq(bookId))
                .list()
    }


    /**
     * Counts only SYNCED and UPDATE rows, so new ADD rows are not included; with tagLimitCount 20,
     * a count of 20 gives true.
     */
    fun isOverCount(bookId: String, attr: Int): Boolean {
        val count = App.getBillTagDao().queryBuilder()
                .where(userCondition2)
                .where(BillTagDao.Properties.AccountBookId.eq(bookId))
                .where(BillTagDao.Properties.Attribute.eq(attr))
                .where(BillTagDao.Properties.IsDelete.eq(0))
                .whereOr(BillTagDao.Properties.DataStatus.eq(DataStatus.SYNCED), BillTagDao.Properties.DataStatus.eq(DataStatus.UPDATE))
                .count()
        return count >= getUser().tagLimitCount
    }

    fun isOverUserCount(bookId: String, attr: Int): Boolean {
        // Unlike isOverCount, this counts every row not marked DELETE, ADD rows included.
        val count = App.getBillTagDao().queryBuilder()
                .where(userCondition2)
                .where(BillTagDao.Properties.AccountBookId.eq(bookId))
                .where(BillTagDao.Properties.Attribute.eq(attr))
                .where(BillTagDao.Properties.IsDelete.eq(0))
                .where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count()
        return count >= getUser().tagLimitCount
    }

    fun insert(entities: List<BillTag>) {
        //保证插入的数据的顺序与传入的顺序一致
        var currentTimeMillis = System.currentTimeMillis()
        // Walks the list backwards and lowers sort by 1,000,000 each step; for [a, b, c], c gets
        // T, b gets T-1000000 and a gets T-2000000, so sorting by ascending sort gives a, b, c
        // again.
        entities.reversed().forEach {
            it.sort = currentTimeMillis.toString()
            BillTagDBHelper.insert(it)
            currentTimeMillis -= 1000000
        }
    }

    /**
     * Inserts without checking for an existing row, so a localId already in the table is not
     * updated here.
     */
    fun insert(entity: BillTag) {
        entity.updateDate = curUTCTime()
        entity.createDate = entity.updateDate
        entity.userGuid = getUser().guid
        entity.dataStatus = DataStatus.ADD
        pureInsert(entity)
    }


}
