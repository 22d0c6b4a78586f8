/*
 * Static greenDAO queries over the TBook table through App.getTBookDao(). They return the enabled
 * books or every book in ascending Sort order, or load one book by its primary key.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.TBookDao;
import com.drasatro.duck.data.model.TBook;

import java.util.List;

public class TBookDBHelper {

    /**
     * 获取账本列表(可用)
     */
    public static List<TBook> queryTBooks() {
        return App.getTBookDao().queryBuilder()
                .where(TBookDao.Properties.IsEnable.eq(1))
                .orderAsc(TBookDao.Properties.Sort)
                .list();
    }

    /**
     * 获取全部账本列表
     */
    public static List<TBook> queryAllTBooks() {
        return App.getTBookDao().queryBuilder()
                .orderAsc(TBookDao.Properties.Sort)
                .list();
    }

    /**
     * 判断该记录是否存在
     */
    public static boolean exist(Long accountIdGuid) {
        // load returns null for a missing key; queryTBook hands that null straight back to its
        // caller.
        return App.getTBookDao().load(accountIdGuid) != null;
    }

    /**
     * 根据guid查询对应记录
     *
     * @param accountIdGuid 本地guid
     * @return TBook
     */
    public static TBook queryTBook(long accountIdGuid) {
        return App.getTBookDao().load(accountIdGuid);
    }

}
