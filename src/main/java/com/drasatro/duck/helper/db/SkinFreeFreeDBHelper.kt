/*
 * Keeps each user's SkinFreeBean rows in the greenDAO store that App provides. Every user-scoped
 * query filters on the guid of the user UserHelper currently reports, so results follow whoever is
 * signed in when the call runs. The two suspend functions move their queries to
 * Dispatchers.Default and sum up the user's rows as an MD5 of their joined colors and as the
 * newest syncTimestamp. refreshData replaces the user's rows with a new list. The pure* methods
 * write entities exactly as given, while insert first stamps the current user's guid.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.greendao.SkinFreeBeanDao
import com.drasatro.duck.data.model.SkinFreeBean
import com.drasatro.duck.util.MD5
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.greendao.query.WhereCondition

object SkinFreeFreeDBHelper {
    /**
     * Joins the colors of every row of the user with no separator and hashes the result, so a
     * change in any row's colors changes the digest.
     */
    suspend fun getMD5(): String =withContext(Dispatchers.Default){
        val queryList = App.getSkinFreeBeanDao()
            .queryBuilder()
            .where(
                SkinFreeBeanDao.Properties.UserGuid.eq(
                    UserHelper.getInstance().getUser().getGuid()
                )
            )
            .list()
        return@withContext MD5.getMD5(queryList.joinToString("") { it.colors })
    }

    /**
     * Sorts the user's rows by syncTimestamp in descending order and keeps one. With stored values
     * "100" and "200" it returns "200", and with no rows it returns "".
     */
    suspend fun getMaxSyncTimestamp(): String =withContext(Dispatchers.Default){
        val queryList = App.getSkinFreeBeanDao()
            .queryBuilder()
            .where(
                SkinFreeBeanDao.Properties.UserGuid.eq(
                    UserHelper.getInstance().getUser().getGuid()
                )
            )
            .orderDesc(SkinFreeBeanDao.Properties.SyncTimestamp)
            .limit(1)
            .unique()
        return@withContext queryList?.syncTimestamp?:""
    }

    fun queryCount() = App.getSkinFreeBeanDao()
        .queryBuilder()
        .where(
            SkinFreeBeanDao.Properties.UserGuid.eq(
                UserHelper.getInstance().getUser().getGuid()
            )
        )
        .count()

    fun exist(id:String)= App.getSkinFreeBeanDao().load(id)!=null

    /**
     * Deletes every row of the current user, then inserts each new item under a fresh localId from
     * Common.uuid(). Items go through pureInsert, so their userGuid must already be set for
     * queryByUser to find them later.
     */
    fun refreshData(list: List<SkinFreeBean>) {
        App.getSkinFreeBeanDao()
            .deleteInTx(queryByUser())
        list.forEach {
            it.localId = Common.uuid()
            pureInsert(it)
        }
    }


    /**
     * Reloads the row by localId and deletes that stored copy. If no row has that id, nothing
     * happens.
     */
    @JvmStatic
    fun delete(entity_: SkinFreeBean) {
        queryById(entity_.localId)?.let {
            pureDelete(it)
        }
    }

    fun queryById(localId: String): SkinFreeBean? {
        return App.getSkinFreeBeanDao()
            .load(localId)
    }

    fun queryByUser() = App.getSkinFreeBeanDao()
        .queryBuilder()
        .where(getUserCondition())
        .orderAsc(SkinFreeBeanDao.Properties.Sort)
        .list()

    /**
     * The where clauses are ANDed: current user, this skin id, and IsEnable "1". It returns the
     * first match in database order, or null if there is none.
     */
    fun queryBySkinId(skinId:String):SkinFreeBean?{
        return App.getSkinFreeBeanDao()
            .queryBuilder()
            .where(getUserCondition())
            .where(SkinFreeBeanDao.Properties.SkinBeanId.eq(skinId))
            .where(SkinFreeBeanDao.Properties.IsEnable.eq("1"))
            .list().run {
                if (this.isEmpty()) null else this[0]
            }
    }

    fun getUserCondition(): WhereCondition = SkinFreeBeanDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid())

    /**
     * Stamps the current user's guid before writing, which lets the user-filtered queries see the
     * row.
     */
    fun insert(entity: SkinFreeBean) {
        entity.userGuid = UserHelper.getInstance().getUser().getGuid()
        pureInsert(entity)
    }

    fun pureInsert(tag: SkinFreeBean) {
        App.getSkinFreeBeanDao().insert(tag)
    }

    fun pureInsert(entity: List<SkinFreeBean>) {
        App.getSkinFreeBeanDao()
            .insertInTx(entity)
    }

    fun pureDelete(tag: SkinFreeBean) {
        App.getSkinFreeBeanDao().delete(tag)
    }

    fun pureUpdate(tag: SkinFreeBean) {
        App.getSkinFreeBeanDao().update(tag)
    }
}
