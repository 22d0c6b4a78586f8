/*
 * Static helpers over the capital amount update record DAO insert, update, delete and query the
 * records tied to a capital account, and sum their amounts. The single-record insert stamps a
 * fresh local id, the current UTC time, the current user's guid and the ADD status before storing.
 * The list insert instead keeps each bean as given and chooses insert or update by looking up its
 * local id. Date span queries convert local day bounds to UTC so they compare against creation
 * dates, which are written in UTC.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.common.Common;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.CapitalAmountUpdateRecordBeanDao;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean;
import com.drasatro.duck.util.DateUtil;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.TimeZoneUtils;

import java.util.List;

public class CapitalAmountUpdateRecordBeanDBHelper extends BaseDBHelper {

    /**
     * 根据账户localId + 日期区间查询，时间转换为UTC
     */
    public static List<CapitalAmountUpdateRecordBean> queryByDateSpan(String capitalAccountId, String[] dateSpan) {
        // Both whole days are included, since the start day's minimum time and the end day's
        // maximum time are each converted to UTC before the between test. dateSpan needs at least
        // two entries, and results come newest first.
        return App.getCapitalAmountUpdateRecordBeanDao()
                .queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.CapitalAccountId.eq(capitalAccountId))
                .where(CapitalAmountUpdateRecordBeanDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(dateSpan[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(dateSpan[1]))))
                .orderDesc(CapitalAmountUpdateRecordBeanDao.Properties.CreateDate)
                .list();
    }


    public static void insert(List<CapitalAmountUpdateRecordBean> list) {
        for (CapitalAmountUpdateRecordBean i : list) {
            // 如果localId 在本地库中不存在，则insert，否则update
            CapitalAmountUpdateRecordBean load = App.getCapitalAmountUpdateRecordBeanDao().load(i.getLocalId());
            if (load == null) {
                pureInsert(i);
            } else {
                pureUpdate(i);
            }
        }
    }

    /**
     * 删除指定的所有data
     */
    public static void delete(List<CapitalAmountUpdateRecordBean> datas) {
        for (CapitalAmountUpdateRecordBean data : datas) {
            pureDelete(data);
        }
    }

    /**
     * A physical row delete, not a status mark.
     */
    public static void pureDelete(CapitalAmountUpdateRecordBean bean) {
        App.getCapitalAmountUpdateRecordBeanDao().delete(bean);
    }

    /**
     * Adds up every record for the account through DoubleUtils.add, with no user or date filter;
     * no records gives 0.00. For example, records of 50.0 and -20.5 give 29.5.
     */
    public static double getOffset(String capitalAccountId) {

        double amount = 0.00;

        List<CapitalAmountUpdateRecordBean> amountUpdateRecordBeans = queryByAccountId(capitalAccountId);

        for (CapitalAmountUpdateRecordBean r : amountUpdateRecordBeans) {
            amount = DoubleUtils.add(amount, r.getAmount());
        }

        return amount;
    }


    /**
     * Filters on the account id only, not on the user, and returns all statuses newest first.
     */
    public static List<CapitalAmountUpdateRecordBean> queryByAccountId(String capitalAccountId) {
        return App.getCapitalAmountUpdateRecordBeanDao()
                .queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.CapitalAccountId.eq(capitalAccountId))
                .orderDesc(CapitalAmountUpdateRecordBeanDao.Properties.CreateDate)
                .list();
    }

    /**
     * Scoped to the current user's guid rather than to an account.
     */
    public static List<CapitalAmountUpdateRecordBean> queryAll() {
        return App.getCapitalAmountUpdateRecordBeanDao()
                .queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.UserGuid.eq(getUser().getGuid()))
                .list();
    }

    /**
     * Mutates the passed bean and overwrites any localId it already had, so each call stores a new
     * row.
     */
    public static void insert(CapitalAmountUpdateRecordBean data) {
        data.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        data.setUserGuid(getUser().getGuid());
        data.setDataStatus(DataStatus.ADD);
        data.setLocalId(Common.uuid());
        pureInsert(data);
    }

    public static void pureInsert(CapitalAmountUpdateRecordBean bean) {
        App.getCapitalAmountUpdateRecordBeanDao().insert(bean);
    }

    public static void pureUpdate(CapitalAmountUpdateRecordBean bean) {
        App.getCapitalAmountUpdateRecordBeanDao().update(bean);
    }

    /**
     * 删除和指定 capitalAccountId 相关的所有data
     */
    public static void pureDelete(CapitalAccount capitalAccount) {
        // Deletes every record of the account in one transaction, with no user filter and no
        // soft-delete status.
        List<CapitalAmountUpdateRecordBean> updateRecordBeans = App.getCapitalAmountUpdateRecordBeanDao()
                .queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.CapitalAccountId.eq(capitalAccount.getLocalId()))
                .list();
        App.getCapitalAmountUpdateRecordBeanDao().deleteInTx(updateRecordBeans);
    }

}
