/*
 * Stores WishBean rows for the current user and tracks their sync state through DataStatus. New
 * rows are ADD, and edits to SYNCED rows become UPDATE. Deleting a row that has already synced
 * only marks it DELETE, and reads, counts and the MD5 all leave such rows out. save is the main
 * entry point: it inserts or updates the row, logs analytics events through UMUtils, and tells
 * WishDataManager that wish data changed.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.WishBeanDao
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.addFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.greendao.query.WhereCondition

object WishDBHelper {

    /**
     * Hashes the joined updateDate values of the user's rows that are not marked deleted. Because
     * save and delete both refresh updateDate, each edit changes the digest.
     */
    suspend fun getMD5(): String = withContext(Dispatchers.Default) {
        val queryList = App.getWishBeanDao()
            .queryBuilder()
            .where(WishBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid()))
            .where(WishBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .list()
        return@withContext MD5.getMD5(queryList.joinToString("") { it.updateDate })
    }

    fun queryCount() = App.getWishBeanDao()
        .queryBuilder()
        .where(
            WishBeanDao.Properties.UserGuid.eq(
                UserHelper.getInstance().getUser().getGuid()
            )
        )
        .where(WishBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
        .count()


    /**
     * updateDate is set before the branch, so on insert createDate equals it. A new row gets its
     * sort key from the current epoch millis, so it lands after earlier wishes in queryByUser.
     */
    fun save(entity: WishBean) {
        val queryById = App.getWishBeanDao().load(entity.localId)
        entity.updateDate = curUTCTime()
        if (queryById == null) {
            entity.createDate = entity.updateDate
            entity.userGuid = UserHelper.getInstance().getUser().guid
            entity.dataStatus = DataStatus.ADD
            entity.sort = System.currentTimeMillis().toString()
            pureInsert(entity)
            entity.fileName?.run {
                if (isNotEmpty())
                UMUtils.onEvent("wish_add_picture", UMUtils.getIsVIPValue())
            }
        } else {
            // A row still in ADD stays ADD, which keeps it queued for insertion instead of update.
            if (queryById.dataStatus == DataStatus.SYNCED) {
                entity.dataStatus = DataStatus.UPDATE
            }
            // Copies the stored syncTimestamp so the incoming entity does not overwrite it.
            entity.syncTimestamp = queryById.syncTimestamp
            pureUpdate(entity)
        }
        // The count event fires only when status and storagePlanJson are unchanged. For a new row,
        // the stored values read as 0 and null, so an insert fires it only when entity.status is 0
        // and storagePlanJson is null.
        if ((queryById?.status ?: 0) == entity.status && queryById?.storagePlanJson == entity.storagePlanJson) {
            UMUtils.onEvent("wish_count", queryCount().toString())
        }
        // Both dispatch flags are ORed into one mask starting from 0.
        WishDataManager.getInstance().dispatchData(addFlags(0,
            Event.FLAG_DISPATCH_WISH,
            Event.FLAG_DISPATCH_WISH_PART))

    }

    @JvmStatic
    fun delete(entity_: WishBean) {
        // A row in ADD has never reached the server, so it is removed outright. Any other row is
        // soft-deleted with a new updateDate so sync can carry the deletion. An unknown id changes
        // nothing, but the count event still fires.
        queryById(entity_.localId)?.also {
            if (it.dataStatus == DataStatus.ADD) {
                //同步前已插入，则同步前删除即可
                pureDelete(it)
            } else {
                it.dataStatus = DataStatus.DELETE
                it.updateDate = curUTCTime()
                pureUpdate(it)
            }
        }
        UMUtils.onEvent("wish_count", queryCount().toString())
    }

    fun queryById(localId: String): WishBean? {
        return App.getWishBeanDao()
            .load(localId)
    }

    fun queryByUser() = App.getWishBeanDao()
        .queryBuilder()
        .where(getUserCondition())
        .where(WishBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
        .orderAsc(WishBeanDao.Properties.Sort)
        .list()

    fun getUserCondition(): WhereCondition = WishBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid())

    /**
     * Unlike save, this sets no sort key, does not check whether the row exists, and sends no
     * events or dispatch.
     */
    fun insert(entity: WishBean) {
        entity.updateDate = curUTCTime()
        entity.createDate = entity.updateDate
        entity.userGuid = UserHelper.getInstance().getUser().guid
        entity.dataStatus = DataStatus.ADD
        pureInsert(entity)
    }

    fun pureInsert(tag: WishBean) {
        App.getWishBeanDao().insert(tag)
    }

    fun pureInsert(entity: List<WishBean>) {
        App.getWishBeanDao()
            .insertInTx(entity)
    }

    fun pureDelete(tag: WishBean) {
        App.getWishBeanDao().delete(tag)
    }

    fun pureUpdate(tag: WishBean) {
        App.getWishBeanDao().update(tag)
    }

}
