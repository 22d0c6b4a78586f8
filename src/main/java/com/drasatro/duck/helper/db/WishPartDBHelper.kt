/*
 * Stores a user's wish parts in the local greenDAO table and tracks each row's sync state. Writes
 * set updateDate and dataStatus so a later sync can tell added, updated and deleted rows apart.
 * save chooses insert or update by loading the row by localId. delete either removes the row or
 * marks it DELETE. The query methods return only the current user's rows and leave out DELETE
 * rows. The pure methods write an entity as it is, without setting timestamps, status or owner.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.WishPartBeanDao
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.addFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.greendao.query.WhereCondition

object WishPartDBHelper {

    // Hash of the update dates of all non-deleted parts of the current user
    suspend fun getMD5(): String {
        // Runs on the Default dispatcher. For example, two parts with update dates A and B are
        // hashed as the string "AB", so changing any updateDate changes the result.
        return withContext(Dispatchers.Default) {
            val list = App.wishPartBeanDao.queryBuilder()
                    .where(WishPartBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
                    .where(WishPartBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                    .list()

            return@withContext MD5.getMD5(list.joinToString(separator = "") { item -> item.updateDate })
        }
    }

    fun save(entity: WishPartBean) {
        // The primary-key lookup decides between the insert path and the update path.
        val old = App.wishPartBeanDao.load(entity.localId)
        entity.updateDate = curUTCTime()
        if (old == null) {
            // A new row gets createDate equal to updateDate, is owned by the current user and is
            // marked ADD.
            entity.createDate = entity.updateDate
            entity.userGuid = UserHelper.getInstance().user.guid
            entity.dataStatus = DataStatus.ADD

            pureInsert(entity)
        } else {
            // An ADD row that is edited again stays ADD, so it is still uploaded as new. For any
            // other stored status, the entity keeps the status it already carries.
            if (old.dataStatus == DataStatus.SYNCED) {
                entity.dataStatus = DataStatus.UPDATE
            }
            // The stored syncTimestamp is kept instead of whatever value the caller's object
            // holds.
            entity.syncTimestamp = old.syncTimestamp

            pureUpdate(entity)
        }

        // Notifies listeners about both wishes and wish parts. delete and insert do not dispatch.
        WishDataManager.getInstance().dispatchData(addFlags(0, Event.FLAG_DISPATCH_WISH, Event.FLAG_DISPATCH_WISH_PART))
    }

    // Entries that were never synced are removed, the others are only marked as deleted
    @JvmStatic
    fun delete(entity_: WishPartBean) {
        // Reloads the row so the status check uses the stored state. If no row matches, nothing
        // happens.
        val entity = queryById(entity_.localId)
        entity?.let {
            if (it.dataStatus == DataStatus.ADD) {
                pureDelete(it)
            } else {
                it.dataStatus = DataStatus.DELETE
                // Bumping updateDate makes the soft delete change the getMD5 result.
                it.updateDate = curUTCTime()
                pureUpdate(entity)
            }
        }
    }

    fun deleteByWish(wishId: String) {
        // The query leaves out DELETE rows, so parts that are already marked deleted are not
        // processed again.
        queryByWishId(wishId).forEach {
            delete(it)
        }
    }

    fun queryByWishId(wishId: String): MutableList<WishPartBean> {
        return App.wishPartBeanDao.queryBuilder()
                .where(getUserCondition())
                .where(WishPartBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(WishPartBeanDao.Properties.LocalWishId.eq(wishId))
                .list()
    }

    fun queryById(localId: String): WishPartBean? {
        return App.wishPartBeanDao.load(localId)
    }

    fun queryByUser(): MutableList<WishPartBean> {
        return App.wishPartBeanDao.queryBuilder()
                .where(getUserCondition())
                .where(WishPartBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list()
    }

    fun getUserCondition(): WhereCondition {
        return WishPartBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid)
    }

    /**
     * Unlike save, this does not check for an existing row before inserting.
     */
    fun insert(entity: WishPartBean) {
        entity.apply {
            this.updateDate = curUTCTime()
            this.createDate = updateDate
            this.userGuid = UserHelper.getInstance().user.guid
            this.dataStatus = DataStatus.ADD
        }

        pureInsert(entity)
    }

    fun pureInsert(tag: WishPartBean) {
        App.wishPartBeanDao.insert(tag)
    }

    /**
     * insertInTx writes the whole list in one transaction.
     */
    fun pureInsert(entity: List<WishPartBean>) {
        App.wishPartBeanDao.insertInTx(entity)
    }

    fun pureDelete(tag: WishPartBean) {
        App.wishPartBeanDao.delete(tag)
    }

    fun pureUpdate(tag: WishPartBean) {
        App.wishPartBeanDao.update(tag)
    }

}
