/*
 * Reads and writes Category rows through App.categoryDao, with most queries limited to the current
 * user's guid from getUser(). Reads usually skip rows whose DataStatus is DELETE, and many also
 * skip rows with isDelete set. Writes stamp updateDate with curUTCTime() and set dataStatus to ADD
 * for new rows or move SYNCED to UPDATE for edited ones, so later sync code can tell what changed.
 * A top-level category has a null or empty LocalParentId, and a child stores its parent's localId
 * there. save and delete call pureLoad first to choose insert or update and soft or hard delete,
 * while the pure* methods call the DAO directly without this bookkeeping.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CategoryDao
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.BaseDBHelper
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.withDefault

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CategoryDBHelper2 : BaseDBHelper() {

    suspend fun getMD5(): String{
        return withContext(Dispatchers.Default){
            // Runs on Dispatchers.Default and concatenates the updateDate of every non-DELETE
            // category of the user, then hashes it. Any changed updateDate changes the digest. The
            // query has no order clause, so the concatenation follows the order the database
            // returns.
            val list = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                    .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list()
            return@withContext MD5.getMD5(list.joinToString("") { it.updateDate })
        }
    }

    //查询子级分类
    fun queryChildCategories(parentCategory:Category) :List<Category> {
        // Lists active children of the parent, excluding both isDelete rows and DELETE-status
        // rows, in ascending Sort order.
        return App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.LocalParentId.eq(parentCategory.localId))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CategoryDao.Properties.Sort)
                .list()
    }

    //属性为1或2的一级分类中是否有一种数量为0
    fun isCategoryZero(bookId:String):Boolean{
        // Counts top-level categories with attribute 1 in the book.
        val pCount = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .whereOr(CategoryDao.Properties.LocalParentId.isNull,CategoryDao.Properties.LocalParentId.eq(""))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.Attribute.eq(1))
                .count()
        // Same filter as pCount, but for attribute 2.
        val lCount = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .whereOr(CategoryDao.Properties.LocalParentId.isNull,CategoryDao.Properties.LocalParentId.eq(""))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.Attribute.eq(2))
                .count()
        // True when either kind is missing; for example, pCount 5 and lCount 0 gives true.
        return pCount == 0L || lCount ==0L
    }

    //查询某个分类的所有子级分类(不过滤已删除)
    fun queryChildCategoriesNotFilterIsDelete(parentCategory:Category) :List<Category> {
        // Unlike queryChildCategories, keeps children marked isDelete = 1 and drops only
        // DELETE-status rows.
        return App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.LocalParentId.eq(parentCategory.localId))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CategoryDao.Properties.Sort)
                .list()
    }

    //查询某个大类的所有子级分类(不过滤已删除)
    fun queryChildCategoryNotFilterIsDelete(parentCategory:Category) :List<Category> {
        // Same filter as queryChildCategoriesNotFilterIsDelete; inChildUse relies on this one.
        return App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.LocalParentId.eq(parentCategory.localId))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CategoryDao.Properties.Sort)
                .list()
    }

    fun queryChildCount(parentCategory: Category, filterCategory: Category? =null) :Long{
        // Counts active children of the parent.
        val builder = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.LocalParentId.eq(parentCategory.localId))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
        // When filterCategory is given, that row is left out of the count by localId.
        if(filterCategory!=null){
            builder.where(CategoryDao.Properties.LocalId.notEq(filterCategory.localId))
        }
        return builder.count()
    }

    fun queryParentCategories(bookId: String, attr: Int? = null): List<Category> {
        // Top-level active categories of one book.
        val builder = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .whereOr(CategoryDao.Properties.LocalParentId.isNull,CategoryDao.Properties.LocalParentId.eq(""))
        // A null attr returns every attribute.
        if (attr != null) {
            builder.where(CategoryDao.Properties.Attribute.eq(attr))
        }
        return builder.orderAsc(CategoryDao.Properties.Sort).list()
    }

    fun queryParentCount(bookId: String, attr: Int? = null): Long {
        // Same filter as queryParentCategories, returning only the count.
        val builder = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .whereOr(CategoryDao.Properties.LocalParentId.isNull,CategoryDao.Properties.LocalParentId.eq(""))
        if (attr != null) {
            builder.where(CategoryDao.Properties.Attribute.eq(attr))
        }
        return builder.count()
    }

    fun queryChildCount(bookId: String, attr: Int? = null): Long {
        val builder = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .where(CategoryDao.Properties.LocalParentId.notEq(""))
        if (attr != null) {
            builder.where(CategoryDao.Properties.Attribute.eq(attr))
        }
        return builder.count()
    }


    //查询所有分类
    fun queryCategoriesByUser() :List<Category>{
        // No status filter: rows marked deleted in either way are included.
        return App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .list()
    }

    fun queryCategoriesByBookId(bookId: String): List<Category> {
        // Every row of the book for this user, including deleted ones.
        return App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .list()
    }

    /**
     * 查询所有使用中的分类
     */
    fun queryUsingCategoriesByUser() :List<Category> {
        // Drops DELETE-status rows but keeps rows with isDelete = 1.
        return App.categoryDao.queryBuilder()
                .where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CategoryDao.Properties.Sort)
                .list()
    }

    fun inChildUse(category: Category) :Boolean {
        var inUse = false
        // Checks every child, including isDelete ones, and does not stop at the first match; the
        // result is true if any child is in use.
        queryChildCategoryNotFilterIsDelete(category).forEach {
            if (BillDBHelper.inUse(it)) {
                inUse = true
            }
        }
        return inUse
    }

    /**
     * Overwrites the caller's updateDate, sort, userGuid and dataStatus before inserting. Sort is
     * stored as a string, so ascending order matches numeric order only while timestamps have the
     * same digit count.
     */
    fun insert(entity: Category,sort: Long =System.currentTimeMillis()){
        entity.updateDate = curUTCTime()
        entity.sort = sort.toString()
        entity.userGuid = getUser().guid
        entity.dataStatus = DataStatus.ADD
        pureInsert(entity)
    }

    fun insert(entities: List<Category>){
        var sort = System.currentTimeMillis()
        // Walks the list backwards so the last entity gets the current time and earlier ones get
        // smaller values. With three entities at time T, the third gets T, the second T-1000000
        // and the first T-2000000, so ascending Sort keeps the list order.
        entities.reversed().forEach {
            insert(it, sort)
            sort -=1000000
        }
    }

    fun update(entity: Category){
        // Only SYNCED rows become UPDATE; a row still in ADD stays ADD.
        if (entity.dataStatus == DataStatus.SYNCED) {
            entity.dataStatus = DataStatus.UPDATE;
        }
        entity.updateDate = curUTCTime()
        pureUpdate(entity)
    }

    suspend fun insertTCategory(category_: TCategory, bookId:String
                                ,   listener:(entity: Category) -> Unit){
        // Converts, stamps and inserts inside withDefault; the block yields the inserted category,
        // which apply then receives.
        withDefault {
            val category = convert(category_, bookId)
            category.updateDate = curUTCTime()
            category.userGuid = getUser().guid
            category.dataStatus = DataStatus.ADD
            category.sort = System.currentTimeMillis().toString()
            pureInsert(category)
            category
        }.apply {
            // The listener gets the new row after it is inserted.
            listener(this)

            // Dispatches a category change with FLAG_SPECIAL_1 and no entity attached.
            StaticDataManager.getInstance().dispatchData(addFlags(0, Event.FLAG_DISPATCH_CATEGORY, Event.FLAG_SPECIAL_1))
        }
    }

    //保存自定义分类
    fun save(entity: Category) {
        // The stored copy decides between insert and update.
        val category = pureLoad(entity.localId)
        entity.updateDate = curUTCTime()
        if(category==null){ //插入
            entity.userGuid = getUser().guid
            entity.dataStatus = DataStatus.ADD
            entity.sort = System.currentTimeMillis().toString()
            pureInsert(entity)
        }else{//更新
            // The status check uses the stored row, not the passed entity.
            if (category.dataStatus == DataStatus.SYNCED) {
                entity.dataStatus = DataStatus.UPDATE;
            }
            // Keeps the stored syncTimestamp, because it is not taken from the caller's entity. An
            // edited category also loses its sysCategoryId, which convert copies from the
            // template.
            entity.syncTimestamp = category.syncTimestamp
            entity.sysCategoryId = 0
            pureUpdate(entity)
        }
        // Records an analytics event when the category has no icon id.
        if(entity.iconId==0L){
            UMUtils.onEvent("customize_type_original")
        }
        // Sends FLAG_ADD or FLAG_UPDATE with the entity, depending on whether the row existed
        // before saving.
        StaticDataManager.getInstance().dispatchData(addFlags(0, Event.FLAG_DISPATCH_CATEGORY
            ,if (category == null) Event.FLAG_ADD else Event.FLAG_UPDATE),entity)
    }

    fun delete(entity_: Category) {
        // An unknown localId makes the method do nothing.
        val _entity = pureLoad(entity_.localId)
        if (_entity != null) {
            // A category used by bills, itself or through any child, is only soft-deleted with
            // isDelete = 1 and the row is kept. If it is already marked, nothing is written.
            if (BillDBHelper.inUse(_entity) || inChildUse(_entity)) {
                if (_entity.isDelete != 1) {  //使用中且未删除，则标记为已删除
                    if (_entity.dataStatus == DataStatus.SYNCED) {  //如果为正常数据则修改为已更新
                        _entity.dataStatus = DataStatus.UPDATE;
                    }
                    _entity.isDelete = 1;
                    _entity.updateDate = curUTCTime()
                    pureUpdate(_entity)
                    TLog.e("logcat", "delete:${_entity.name} -- isDelete:${_entity.isDelete}")
                }
            } else {
                // An unused row still in ADD is removed outright. Other unused rows are kept as
                // DELETE with a fresh updateDate, so the change is visible to sync.
                if (_entity.dataStatus == DataStatus.ADD) { //如果是新增就直接删除
                    pureDelete(_entity)
                } else { //更新状态为已删除
                    _entity.dataStatus = DataStatus.DELETE
                    _entity.updateDate = curUTCTime()
                    pureUpdate(_entity)
                }
            }
        }
    }

    fun existName( name:String,bookId: String,attr:Int,localId:String?=null): Boolean {
        // Checks for an active category with the same name and attribute in the book.
        val builder = App.categoryDao.queryBuilder()
        // Passing localId excludes that row, so a category being renamed does not clash with
        // itself.
        if(localId!=null){
            builder.where(CategoryDao.Properties.LocalId.notEq(localId))
        }
        builder.where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.IsDelete.notEq(1))
                .where(CategoryDao.Properties.Name.eq(name))
                .where(CategoryDao.Properties.Attribute.eq(attr))
        return builder.count() > 0
    }

    fun convert(entity: TCategory,bookId: String) :Category{
        // Builds a new, uninserted Category with a fresh uuid localId and status ADD. The template
        // id is kept in sysCategoryId, and the user guid is read from UserHelper rather than
        // getUser().
        val category = Category()
        category.localId = Common.uuid()
        category.sysCategoryId = entity.id
        category.name = entity.name
        category.colorHex = entity.colorHex
        category.iconId = entity.iconId
        category.attribute = entity.attribute
        category.accountBookId = bookId
        category.dataStatus = DataStatus.ADD
        category.updateDate = curUTCTime()
        category.userGuid = UserHelper.getInstance().user.guid
        return category
    }

    fun convert(entities: List<TCategory>,bookId: String) :List<Category>{
        // Each template gets its own new localId.
        return entities.map {
            convert(it,bookId)
        }
    }

    /**
     * 自定义分类是否超过指定限制数量
     */
    fun isOverCount(bookId: String,attr: Int):Boolean{
        // Counts active categories of the attribute in the book, both top-level and children.
        val count = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .where(CategoryDao.Properties.Attribute.eq(attr))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count()
        // Reaching the limit counts as over; with a limit of 100, 100 rows returns true.
        return count >= getUser().categoryLimitCount
    }

    /**
     * 自定义小类别是否超过指定限制数量
     */
    fun isOverChildCount(parentId: String):Boolean{
        // Counts active children of parentId.
        val count = App.categoryDao.queryBuilder().where(CategoryDao.Properties.UserGuid.eq(getUser().guid))
                .where(CategoryDao.Properties.LocalParentId.eq(parentId))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count()
        // True at 50 or more children.
        return count >= 50
    }


    /**
     * The pure* methods skip user, status and date handling.
     */
    fun pureInsert(entity: Category) :Long
            = App.categoryDao.insert(entity)

    fun pureInsert(entity: List<Category>)
            = App.categoryDao.insertInTx(entity)

    fun pureDeleteByBook(bookId:String){
        // Physically deletes every row of the book, with no user or status filter.
        val list = App.categoryDao.queryBuilder().where(CategoryDao.Properties.AccountBookId.eq(bookId)).list()
        pureDelete(list)
    }

    fun pureDelete(entity: Category)
            = App.categoryDao.delete(entity)

    fun pureDelete(list: List<Category>)
            = App.categoryDao.deleteInTx(list)

    fun pureUpdate(entity: Category)
            = App.categoryDao.update(entity)

    /**
     * Loads by localId; greenDAO returns null when no row matches, and save and delete rely on
     * that.
     */
    fun pureLoad(primaryKey: String)
            = App.categoryDao.load(primaryKey)

}
