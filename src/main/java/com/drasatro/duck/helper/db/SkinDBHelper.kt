/*
 * Stores SkinBean rows through greenDAO, keyed by localId, and limits most reads to the current
 * user's guid from UserHelper. The read methods query against that guid. The two suspend reads run
 * on Dispatchers.Default. Write methods set userGuid and then call the pure* methods, which pass
 * the entity unchanged to the DAO. save picks insert or update by checking whether localId already
 * loads.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.greendao.SkinBeanDao
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.util.MD5
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.greendao.query.WhereCondition

object SkinDBHelper {

    /**
     * Joins the colors of the user's rows with no separator and hashes the result. The query sets
     * no ordering, so the row order is whatever the database returns.
     */
    suspend fun getMD5(): String = withContext(Dispatchers.Default) {
        val list = App.getSkinBeanDao().queryBuilder()
            .where(SkinBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid)).list()
        MD5.getMD5(list.joinToString("") { it.colors })
    }

    /**
     * Takes the single row with the highest syncTimestamp. Returns an empty string when the user
     * has no rows.
     */
    suspend fun getMaxSyncTimestamp(): String = withContext(Dispatchers.Default) {
        App.getSkinBeanDao().queryBuilder()
            .where(SkinBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
            .orderDesc(SkinBeanDao.Properties.SyncTimestamp)
            .limit(1).unique()?.syncTimestamp ?: ""
    }

    fun queryCount(): Long {
        return App.getSkinBeanDao().queryBuilder()
            .where(SkinBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid)).count()
    }

    fun exist(id: String): Boolean {
        return App.getSkinBeanDao().load(id) != null
    }

    fun save(entity: SkinBean) {
        // A new row gets sort set to the current time in milliseconds, so queryByUser's ascending
        // order lists it last. An existing row keeps its sort.
        if (App.getSkinBeanDao().load(entity.localId) == null) {
            entity.userGuid = UserHelper.getInstance().user.guid
            entity.sort = System.currentTimeMillis()
            pureInsert(entity)
        } else {
            entity.userGuid = UserHelper.getInstance().user.guid
            pureUpdate(entity)
        }
    }

    fun isOverServerCount(): Boolean {
        // Counts the user's rows whose shareCode is neither null nor empty. Returns true once that
        // count reaches skinBeanLimitCount, e.g. a limit of 5 with 5 shared rows gives true.
        return App.getSkinBeanDao().queryBuilder()
            .where(userCondition)
            .where(
                SkinBeanDao.Properties.ShareCode.isNotNull(),
                SkinBeanDao.Properties.ShareCode.notEq("")
            ).count() >= UserHelper.getInstance().user.skinBeanLimitCount
    }

    @JvmStatic
    fun delete(entity_: SkinBean) {
        // Reloads the row by localId first, so an entity with no stored row is skipped without
        // error.
        queryById(entity_.localId)?.let {
            pureDelete(it)
        }
    }

    fun queryById(localId: String): SkinBean? {
        return App.getSkinBeanDao().load(localId)
    }

    fun queryByUser(): MutableList<SkinBean> {
        return App.getSkinBeanDao().queryBuilder().where(userCondition)
                .orderAsc(SkinBeanDao.Properties.Sort).list()
    }

    val tSkin: MutableList<SkinBean>
        get() = App.getSkinBeanDao().queryBuilder()
            .whereOr(
                SkinBeanDao.Properties.UserGuid.isNull(),
                SkinBeanDao.Properties.UserGuid.eq("")
            ).where(
                SkinBeanDao.Properties.GroupName.isNotNull(),
                SkinBeanDao.Properties.GroupName.notEq("")
            )
            .where(SkinBeanDao.Properties.IsEnable.eq(1))
            .orderAsc(SkinBeanDao.Properties.Sort).list()

    val userCondition: WhereCondition
        get() = SkinBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid)

    fun insert(entity: SkinBean) {
        entity.userGuid = UserHelper.getInstance().user.guid
        pureInsert(entity)
    }

    // pure singal statement.
    fun pureInsert(tag: SkinBean) {
        App.getSkinBeanDao().insert(tag)
    }

    fun pureInsert(entity: List<SkinBean>) {
        // Inserts the whole list inside one transaction.
        App.getSkinBeanDao().insertInTx(entity)
    }

    fun pureDelete(tag: SkinBean) {
        App.getSkinBeanDao().delete(tag)
    }

    fun pureUpdate(tag: SkinBean) {
        App.getSkinBeanDao().update(tag)
    }
}
