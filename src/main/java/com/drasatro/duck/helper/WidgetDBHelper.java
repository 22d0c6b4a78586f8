/*
 * Helpers that insert, update, read and delete WidgetBean rows through App.getWidgetBeanDao(),
 * looked up either by WidgetId or by LocalId. delete(int) looks the row up with query(int) and
 * removes it with pureDelete.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.WidgetBeanDao;
import com.drasatro.duck.data.model.WidgetBean;

import java.util.List;

public class WidgetDBHelper {

    /**
     * 清空表
     */
    public static void deleteAll() {
        App.getWidgetBeanDao().deleteAll();
    }

    public static void insert(WidgetBean bean) {
        App.getWidgetBeanDao().insert(bean);
    }

    public static void update(WidgetBean bean) {
        App.getWidgetBeanDao().update(bean);
    }

    public static List<WidgetBean> queryAll() {
        return App.getWidgetBeanDao().loadAll();
    }

    /**
     * 查询id对应的widget
     */
    public static WidgetBean query(int widgetId) {
        // When several rows share a widgetId, the first one returned is used; no match gives null.
        List<WidgetBean> list = App.getWidgetBeanDao().queryBuilder()
                .where(WidgetBeanDao.Properties.WidgetId.eq(widgetId))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }


    /**
     * 查询localId对应的widget
     */
    public static WidgetBean query(String localId) {
        // greenDAO's unique() returns null when nothing matches and throws when more than one row
        // matches.
        return App.getWidgetBeanDao().queryBuilder()
                .where(WidgetBeanDao.Properties.LocalId.eq(localId))
                .unique();
    }

    /**
     * 删除id对应的widget
     */
    public static void delete(int widgetId) {
        WidgetBean query = query(widgetId);
        // Does nothing when no widget has that id.
        if (query != null) {
            pureDelete(query);
        }
    }

    /**
     * 删除widget
     */
    public static void pureDelete(WidgetBean query) {
        App.getWidgetBeanDao().delete(query);
    }

}
