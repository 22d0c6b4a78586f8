/*
 * Static greenDAO queries over the TBank table through App.getTBankDao(): they list every row
 * newest-first by creation date, or load one row by its primary key.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.TBankDao;
import com.drasatro.duck.data.model.TBank;

import java.util.List;

public class TBankDBHelper {

    /**
     * 获取账户列表
     */
    public static List<TBank> queryTBanks() {
        // Both list methods build the same query, with no filter and CreateDate descending.
        return App.getTBankDao().queryBuilder()
                .orderDesc(TBankDao.Properties.CreateDate)
                .list();
    }

    /**
     * 获取全部账户列表
     */
    public static List<TBank> queryAllTBanks() {
        return App.getTBankDao().queryBuilder()
                .orderDesc(TBankDao.Properties.CreateDate)
                .list();
    }

    /**
     * 判断该记录是否存在
     */
    public static boolean exist(Long idGuid) {
        // load returns null when no row has the key, and exist turns that into false.
        TBank tBank = App.getTBankDao().load(idGuid);
        return tBank != null;
    }

    /**
     * 根据idGuid查询对应记录
     */
    public static TBank queryById(long idGuid) {
        return App.getTBankDao().load(idGuid);
    }

}
