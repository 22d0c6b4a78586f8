/*
 * Static greenDAO queries over the TCategory table from App.getTCategory(). The queryTCategories
 * overloads narrow the rows by book id (matched against FormworkId), attribute, the enabled flag
 * and the chosen flag. queryAllTCategories keeps only enabled rows, and all of these sort by Sort
 * ascending. exist checks a primary key.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.TCategoryDao;
import com.drasatro.duck.data.model.TCategory;

import java.util.List;

public class TCategoryDBHelper {

    /**
     * 获取类别列表
     */
    public static List<TCategory> queryTCategories() {
        // Takes every row, disabled ones included, ordered by CreateDate descending instead of by
        // Sort.
        return App.getTCategory().queryBuilder()
                .orderDesc(TCategoryDao.Properties.CreateDate)
                .list();
    }

    /**
     * 根据账本idGuid和账单属性查询分类
     *
     * @param tBookIdGuid 账本TBookIdGuid
     * @param attribute   分类属性
     * @return List<TCategory>
     */
    public static List<TCategory> queryTCategories(long tBookIdGuid, int attribute) {
        // Successive where calls on a greenDAO QueryBuilder are ANDed, so a row must match the
        // book, the attribute and IsEnable == 1 together.
        return App.getTCategory().queryBuilder()
                .where(TCategoryDao.Properties.FormworkId.eq(tBookIdGuid))
                .where(TCategoryDao.Properties.Attribute.eq(attribute))
                .where(TCategoryDao.Properties.IsEnable.eq(1))
                .orderAsc(TCategoryDao.Properties.Sort)
                .list();
    }

    /**
     * 根据账本idGuid查询已选的可用分类
     *
     * @param tBookIdGuid 账本TBook idGuid
     * @return List<TCategory>
     */
    public static List<TCategory> queryTCategories(long tBookIdGuid) {
        // The book id is compared against the FormworkId column, and the row must also have
        // IsChoose == 1.
        return App.getTCategory().queryBuilder()
                .where(TCategoryDao.Properties.FormworkId.eq(tBookIdGuid))
                .where(TCategoryDao.Properties.IsEnable.eq(1))
                .where(TCategoryDao.Properties.IsChoose.eq(1))
                .orderAsc(TCategoryDao.Properties.Sort)
                .list();
    }

    /**
     * 获取类别列表(可用)
     */
    public static List<TCategory> queryAllTCategories() {
        // Every enabled category across all books.
        return App.getTCategory().queryBuilder()
                .where(TCategoryDao.Properties.IsEnable.eq(1))
                .orderAsc(TCategoryDao.Properties.Sort)
                .list();
    }

    /**
     * 判断该记录是否存在
     */
    public static boolean exist(Long idGuid) {
        // load returns null for a missing key, and that maps to false.
        TCategory category = App.getTCategory().load(idGuid);
        return category != null;
    }

}
