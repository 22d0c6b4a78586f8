/*
 * Stores and reads Category rows through the greenDAO CategoryDao. Each write is stamped with a
 * UTC update date and a DataStatus that tracks sync state, and most public writes post a
 * TYPE_REFRESH_CATEGORY event so listeners can reload. Rows are scoped by UserGuid through
 * getUserCondition: the logged-in user's guid, or the empty guid when nobody is logged in.
 * Deletion is two-stage. delete only flags isDelete while bills or child categories still use a
 * row, and checkToDelete later removes or marks DELETE the flagged parent and children once
 * BillDBHelper.inUse reports them free. The pure* methods write to the DAO with no status, date or
 * event handling.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.common.Common;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.CategoryDao;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.data.model.TCategory;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.helper.db.CategoryDBHelper2;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.ext.EventBusExtKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.WhereCondition;

// dataStatus: 0 已同步, 1 未登录的本地数据, 2 新增(ADD), 3 已修改, 4 标记删除
// Event(4 分类, 1 新增 / 2 删除 / 3 修改, 0, 数据)
public class CategoryDBHelper extends BaseDBHelper {
    private final static String TAG = "CategoryDBHelper";
    /**
     * 插入新的分类
     * */
    public static void insert(Category category) {
        // The current epoch milliseconds become the sort key string, so a later insert sorts after
        // earlier ones in the Sort-ordered queries.
        insert(category, String.valueOf(System.currentTimeMillis()));
    }

    public static void insert(Category category, String sort) {
        insert(category, sort, true);
    }

    public static void insert(Category category, boolean isPost) {
        insert(category, String.valueOf(System.currentTimeMillis()), isPost);
    }

    /**
     * The sort string is stored as given. A logged-in user gets their guid and status ADD.
     * Otherwise the row gets LOCAL and the empty guid that getUserCondition matches for logged-out
     * queries.
     */
    public static void insert(Category category, String sort, boolean isPost) {
        category.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
        category.setSort(sort);
        if (isLogin()) {
            category.setUserGuid(getUser().getGuid());
            category.setDataStatus(DataStatus.ADD);
        } else {
            category.setDataStatus(DataStatus.LOCAL);
            category.setUserGuid("");
        }
        App.getCategoryDao().insert(category);
        // With isPost false the row is still inserted; only the refresh event is skipped.
        if (isPost) {
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CATEGORY, Event.STATUS_ADD, 0, category));
        }
    }

    /**
     * An empty list does nothing, and a single item goes through insert(Category) with the current
     * time as its sort key.
     */
    public static void insert(List<Category> categories) {
        if (categories.size() == 1) {
            insert(categories.get(0));
        } else if (categories.size() > 1){
            // The loop walks backwards so list order becomes ascending sort order. With date = T
            // and three items, index 2 gets T, index 1 gets T-1,000,000 and index 0 gets
            // T-2,000,000. Each item posts its own ADD event.
            long date = System.currentTimeMillis();
            for (int i = categories.size() - 1; i >= 0; i--) {
                insert(categories.get(i), String.valueOf(date));
                date = date - 1000 * 1000;
            }
        }
    }

    /**
     * This condition is shared by the per-book list and count queries. Rows inserted while logged
     * out carry the empty guid, so they only show up when no user is logged in.
     */
    public static WhereCondition getUserCondition() {
        if (UserHelper.getInstance().isLogin()) {
            return CategoryDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid());
        } else {
            return CategoryDao.Properties.UserGuid.eq("");
        }
    }

    /**
     * Returns the top-level categories of one book and attribute, ordered by Sort. Rows flagged
     * isDelete or with status DELETE are excluded. Both a null and an empty LocalParentId count as
     * no parent, since upgrade_8 gives that column an empty default.
     */
    public static List<Category> queryCategories(String accountBookId, int attribute) {
        return App.getCategoryDao().queryBuilder()
                .where(getUserCondition())
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.Attribute.eq(attribute))
                .whereOr(CategoryDao.Properties.LocalParentId.isNull(), CategoryDao.Properties.LocalParentId.eq(""))
                .where(CategoryDao.Properties.AccountBookId.eq(accountBookId))
                .orderAsc(CategoryDao.Properties.Sort)
                .list();
    }

    /**
     * Returns every row of the user in the book, unordered, including rows flagged isDelete or
     * marked DELETE.
     */
    public static List<Category> queryCategories(String bookId) {
        return App.getCategoryDao().queryBuilder()
                .where(getUserCondition())
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .list();
    }

    /**
     * Applies the same active-row filter as queryCategories(bookId, attribute), but with no
     * attribute or parent filter, so children are listed too.
     */
    public static List<Category> queryCategoriesFilterDelete(String bookId) {
        return App.getCategoryDao().queryBuilder()
                .where(getUserCondition())
                .where(CategoryDao.Properties.AccountBookId.eq(bookId))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CategoryDao.Properties.Sort).list();
    }

    /**
     * 判断该分类以及以下分类是否可以删除（必须所有子分类都标记过删除，同时所有子分类下所有账单均不在使用才行）
     * */
    public static void checkToDelete(Bill bill) {
        Category category = queryById(bill.getCategoryId());
        // A bill whose category row is gone leaves nothing to clean up.
        if (category == null) return;
        boolean isParent = true;
        Category parent = category;
        // For a child category the work moves to its parent, so all siblings are checked together
        // with it.
        if (!TextUtils.isEmpty(category.getLocalParentId())) {
            // 子类
            isParent = false;
            parent = queryById(category.getLocalParentId());
        }
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>对应要删除的分类[" + category.getName() + "]");
        // Children are loaded whatever their isDelete flag, because flagged children are the ones
        // that may be removed here.
        List<Category> children = CategoryDBHelper2.INSTANCE.queryChildCategoryNotFilterIsDelete(parent);
        if (isParent) {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>其是父类，其父类对应的子类有[" + children.size() + "]个");
        } else{
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>其是子类，该子类的父类[" + parent.getName() + "]对应的子类有[" + children.size() + "]个");
        }
        // 标记是否有未被标记删除的子类 => 父类不可删除标记
        boolean canParentDelete = true;
        boolean beUsed;
        if (children.size() > 0) {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>开始循环判断父类[" + parent.getName() + "]的子类是否具备删除条件");
        }
        for (Category child : children) {
            // Only children already flagged isDelete can go. A flagged child still used by a bill,
            // or any unflagged child, keeps the parent alive.
            if (child.getIsDelete() == 1) {
                beUsed = BillDBHelper.inUse(child, bill.getLocalId());
                if (beUsed) {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>子类[" + child.getName() + "]有账单在用，跳过");
                    canParentDelete = false;
                    continue;
                }
                // ADD rows are removed from the table outright. Every other status is marked
                // DELETE with a fresh update date. pureDelete and pureUpdate post no event.
                if (child.getDataStatus() == DataStatus.ADD) {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>子类[" + child.getName() + "]状态是ADD，直接删除本地");
                    pureDelete(child);
                } else {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>子类[" + child.getName() + "]是同步状态，则标记删除");
                    child.setDataStatus(DataStatus.DELETE);
                    child.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
                    pureUpdate(child);
                }
            } else {
                TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>子类[" + child.getName() + "]未被标记删除，跳过");
                canParentDelete = false;
            }
        }
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>开始判断父类[" + parent.getName() + "]是否要被删");
        // The parent's own bill usage is checked only after the loop, so children are handled even
        // when the parent must stay.
        beUsed = BillDBHelper.inUse(parent, bill.getLocalId());
        // 处理完所有分类后，判断父类是否可以删除
        if (parent.getIsDelete() == 1 && canParentDelete && !beUsed) {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>父类[" + parent.getName() + "]isDelete=1，且无账单在用，且其所有子类无账单在用，则标记删除");
            if (parent.getDataStatus() == DataStatus.ADD) {
                TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>该父类[" + parent.getName() + "]状态是ADD，直接删除本地");
                pureDelete(parent);
            } else {
                TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>该父类[" + parent.getName() + "]是同步状态，则标记删除");
                parent.setDataStatus(DataStatus.DELETE);
                parent.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
                pureUpdate(parent);
            }
        } else {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>父类[" + parent.getName() + "]不需要被删");
        }
    }

    /**
     * Loads by the LocalId primary key with no user, isDelete or status filter, so flagged and
     * DELETE rows are returned too.
     */
    public static Category queryById(String categoryId) {
        return App.getCategoryDao().load(categoryId);
    }

    /**
     * unique() gives null when no row matches; rows flagged isDelete are still returned.
     */
    public static Category queryByIdFilterDelete(String id) {
        return App.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.LocalId.eq(id))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .unique();
    }

    /**
     * Returns null unless the row is both unflagged and not marked DELETE.
     */
    public static Category queryByIdFilterIsDelete(String id) {
        return App.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.LocalId.eq(id))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .unique();
    }

    /**
     * While a bill or a child category uses the row, it is only flagged isDelete=1, and a SYNCED
     * status becomes UPDATE so the flag is sent. checkToDelete can finish it later. A free row
     * with status ADD is removed; any other status becomes DELETE. Both paths post STATUS_DELETE
     * when isPost is true.
     */
    public static void delete(Category category, boolean isPost) {
        boolean childUse = CategoryDBHelper2.INSTANCE.inChildUse(category);
        if (BillDBHelper.inUse(category) || childUse) {
            // 有账单在用或者子类在用
            if (category.getDataStatus() == DataStatus.SYNCED) {
                category.setDataStatus(DataStatus.UPDATE);
            }
            category.setIsDelete(1);
            category.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            App.getCategoryDao().update(category);
            if (isPost) EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CATEGORY, Event.STATUS_DELETE, 0, category));
        } else {
            // 无账单在用
            if (category.getDataStatus() == DataStatus.ADD) {
                App.getCategoryDao().delete(category);
            } else {
                category.setDataStatus(DataStatus.DELETE);
                category.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
                App.getCategoryDao().update(category);
            }
            if (isPost) {
                EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CATEGORY, Event.STATUS_DELETE, 0, category));
            }
        }
    }

    /**
     * Copies a template TCategory into a new Category for the book, with a fresh uuid as local id
     * and the template id kept as sysCategoryId. Status, user, sort and update date are left unset
     * for insert to fill.
     */
    public static Category convert(TCategory category, Book book) {
        Category category1 = new Category();
        category1.setLocalId(Common.uuid());
        category1.setSysCategoryId(category.getId());
        category1.setName(category.getName());
        category1.setColorHex(category.getColorHex());
        category1.setIconId(category.getIconId());
        category1.setAttribute(category.getAttribute());
        category1.setAccountBookId(book.getLocalId());
        return category1;
    }

    /**
     * Keeps the input order, which insert(List) turns into ascending sort keys.
     */
    public static ArrayList<Category> convert(List<TCategory> categories, Book book) {
        ArrayList<Category> results = new ArrayList<>();
        for (TCategory category : categories) {
            results.add(convert(category, book));
        }
        return results;
    }

    /**
     * 保存分类
     * */
    public static void save(Category category) {
        // Whether a row with this local id is already stored decides between insert and update.
        Category old = App.getCategoryDao().load(category.getLocalId());
        if (old == null) {
            // New rows always get status ADD, the current user's guid and a time-based sort key.
            category.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            category.setUserGuid(getUser().getGuid());
            category.setDataStatus(DataStatus.ADD);
            category.setSort(String.valueOf(System.currentTimeMillis()));
            App.getCategoryDao().insert(category);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CATEGORY, Event.STATUS_ADD, 0, category));
        } else {
            // An edited SYNCED row becomes UPDATE, while ADD and LOCAL keep their status.
            // syncTimestamp is copied from the stored row so the incoming object can't overwrite
            // it, and sysCategoryId is reset to 0, clearing the template id that convert sets.
            if (old.getDataStatus() == DataStatus.SYNCED) {
                category.setDataStatus(DataStatus.UPDATE);
            }
            category.setSyncTimestamp(old.getSyncTimestamp());
            category.setSysCategoryId(0L);
            category.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            App.getCategoryDao().update(category);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CATEGORY, Event.STATUS_UPDATE, 0, category));
        }
    }

    /**
     * Counts active rows (not flagged, not DELETE) of this attribute in the book against the
     * user's limit. With a limit of 50, 49 rows gives false and 50 gives true.
     */
    public static boolean isOverCount(String accountBookId, int attribute) {
        long count = App.getCategoryDao().queryBuilder()
                .where(getUserCondition())
                .where(CategoryDao.Properties.AccountBookId.eq(accountBookId))
                .where(CategoryDao.Properties.Attribute.eq(attribute))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count();
        return count >= getUser().getCategoryLimitCount();
    }

    /**
     * Counts only unflagged rows whose status is SYNCED or UPDATE, so ADD and LOCAL rows don't
     * count toward the limit.
     */
    public static boolean isOverSyncCount(String accountBookId, int attribute) {
        long count = App.getCategoryDao().queryBuilder()
                .where(getUserCondition())
                .where(CategoryDao.Properties.AccountBookId.eq(accountBookId))
                .where(CategoryDao.Properties.Attribute.eq(attribute))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .whereOr(CategoryDao.Properties.DataStatus.eq(DataStatus.SYNCED),
                        CategoryDao.Properties.DataStatus.eq(DataStatus.UPDATE))
                .count();
        return count >= getUser().getCategoryLimitCount();
    }

    public static void update(Category category) {
        update(category, new Event(Event.TYPE_REFRESH_CATEGORY, Event.STATUS_UPDATE, 0, category));
    }

    /**
     * SYNCED becomes UPDATE, and other statuses are kept. eventObj is posted as given on the
     * default EventBus; null skips posting.
     */
    public static void update(Category category, Object eventObj) {
        if (category.getDataStatus() == DataStatus.SYNCED) {
            category.setDataStatus(DataStatus.UPDATE);
        }
        category.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
        App.getCategoryDao().update(category);
        if (eventObj != null) EventBus.getDefault().post(eventObj);
    }

    /**
     * Uses the same filter as isOverCount but returns the raw count.
     */
    public static long queryCategoryCount(String accountBookId, int attribute) {
        return App.getCategoryDao().queryBuilder()
                .where(getUserCondition())
                .where(CategoryDao.Properties.Attribute.eq(attribute))
                .where(CategoryDao.Properties.IsDelete.eq(0))
                .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CategoryDao.Properties.AccountBookId.eq(accountBookId))
                .count();
    }

    public static void pureDelete(Category category) {
        App.getCategoryDao().delete(category);
    }

    /**
     * Removes every category row of the book, whatever its user or status, in one transaction via
     * deleteInTx.
     */
    public static void pureDelete(Book book) {
        List<Category> categories = App.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.AccountBookId.eq(book.getLocalId())).list();
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>标记删除该账本对应的分类 [" + categories.size() + "] 个");
        pureDelete(categories);
    }

    public static void pureDelete(List<Category> categories) {
        App.getCategoryDao().deleteInTx(categories);
    }

    public static void pureUpdate(Category category) {
        App.getCategoryDao().update(category);
    }

    public static void pureInsert(Category category) {
        App.getCategoryDao().insert(category);
    }
}
