/*
 * Static queries over the TIcon table through App.getTIconDao(). The TYPE_* constants are values
 * compared against the Type column. Both list queries return only rows with IsEnable 1, in
 * ascending Sort order.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.TIconDao;
import com.drasatro.duck.data.model.TIcon;

import java.util.List;

public class TIconDBHelper {

    /**
     * Pass these as the type argument of queryTIcons; each one is matched against TIcon.Type.
     */
    public static final int TYPE_CATEGORY = 1;

    public static final int TYPE_BANK = 2;

    public static final int TYPE_CAPITAL = 3;

    public static final int TYPE_CREDIT = 4;

    public static final int TYPE_TOP_UP = 5;

    public static final int TYPE_INVEST = 6;

    public static final int TYPE_BORROW = 7;

    public static final int TYPE_LEND = 8;

    /**
     * 按type查询tIcons
     *
     * @param type 类型
     * @return List<TIcon>
     */
    public static List<TIcon> queryTIcons(int type) {
        // A type that no enabled row carries gives an empty list.
        return App.getTIconDao().queryBuilder()
                .where(TIconDao.Properties.IsEnable.eq(1))
                .where(TIconDao.Properties.Type.eq(type))
                .orderAsc(TIconDao.Properties.Sort)
                .list();
    }

    /**
     * 获取图标列表(可用)
     */
    public static List<TIcon> queryAllTIcons() {
        return App.getTIconDao().queryBuilder()
                .where(TIconDao.Properties.IsEnable.eq(1))
                .orderAsc(TIconDao.Properties.Sort)
                .list();
    }

    /**
     * 判断该记录是否存在
     */
    public static boolean exist(Long idGuid) {
        // load returns null when no row has this key, which exist reports as false.
        return App.getTIconDao().load(idGuid) != null;
    }

    /**
     * 根据guid查询对应记录
     *
     * @param idGuid 本地guid
     * @return TIcon
     */
    public static TIcon queryTIcon(long idGuid) {
        // Returns null when no row has this key.
        return App.getTIconDao().load(idGuid);
    }

}
