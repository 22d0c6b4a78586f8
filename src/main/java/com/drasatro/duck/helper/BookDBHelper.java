/*
 * Reads and writes Book rows through the DAO from App, scoped to the current user's guid, and
 * tracks sync state in DataStatus, UpdateStatus and the update dates. Business methods such as
 * insert, update, markDelete and realDelete set these fields, write through the pure* methods, and
 * post TYPE_REFRESH_BOOK events. Deletion has two stages: markDelete sets IsDelete to 1, which
 * puts the book in the recycle bin, and realDelete or delete removes it for good and cascades to
 * the book's bills, categories, tags and capital bindings. The pure* methods write rows as given
 * and change no status fields.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.BookDao;
import com.drasatro.duck.data.model.BillTag;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.CapitalBindBook;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.feature.dialog.dialogs.AppDialog;
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity;
import com.drasatro.duck.helper.db.BillTagDBHelper;
import com.drasatro.duck.util.CommonKt;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.UIKt;
import com.drasatro.duck.util.ext.EventBusExtKt;
import com.drasatro.duck.util.ext.MMKVUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.greendao.query.WhereCondition;

public class BookDBHelper extends BaseDBHelper {

    private static final String TAG = "BookDBHelper";

    /**
     * Static, so it hides the base version, and every query in this class uses it. A logged-out
     * user matches rows whose UserGuid is the empty string.
     */
    public static WhereCondition getUserCondition() {
        if (UserHelper.getInstance().isLogin()) {
            return BookDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid());
        } else {
            return BookDao.Properties.UserGuid.eq("");
        }
    }

    /** 彻底删除回收账本*/
    public static void deleteAll() {
        // Each recycle-bin book is removed with realDelete, and only one refresh event is posted
        // for the whole batch.
        List<Book> books = queryRecycleBook();
        delete(books);
    }

    /** 彻底删除账本*/
    public static void delete(List<Book> books) {
        // needPost is false so that a single delete event follows the loop instead of one event
        // per book.
        for (Book book : books) {
            realDelete(book, false);
        }
        EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BOOK, Event.STATUS_DELETE));
    }

    /** 非VIP时查询所有30天之前删除的账本*/
    public static List<Book> queryDay30AgoBook() {
        List<Book> list = new ArrayList<>();
        // VIP users get an empty list. For others the cutoff is now minus 30 days, formatted in
        // the storage format that UpdateDate is compared against with lt.
        if (!VIPHelper.isVIP()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -30);
            SimpleDateFormat mSimpleDateFormat = TimeUtils.getStorageFormat();
            String day30Ago = mSimpleDateFormat.format(calendar.getTime());
            TLog.e(TAG, "day30Ago:" + day30Ago);
            list.addAll(App.getBookDao().queryBuilder().where(getUserCondition())
                    .where(BookDao.Properties.IsDelete.eq(1))
                    .where(BookDao.Properties.UpdateDate.lt(day30Ago))
                    .list());
        }
        return list;
    }

    /** 账本是否超出套餐限制上限*/
    public static boolean isOverCount(SupportActivity activity) {
        // Returns true when the caller should stop creating a book. VIP users see an alert dialog,
        // and other users are sent to the VIP intro screen with argument 3.
        if (VIPHelper.isVIP()) {
            if (isOverVIPCount()) {
                AppDialog.INSTANCE.showAlertDialog(activity, 17,
                        "账本数量上限", UIKt.getString(R.string.vip_hint_book_over_count),
                        "好的", true, null);
                return true;
            }
        } else {
            if (isOverLoginCount()) {
                VIPIntroSingleActivity.start(activity, 3, null);
                return true;
            }
        }
        return false;
    }

    /** 非VIP账本是否超出上限*/
    public static boolean isOverLoginCount() {
        // Counts active books, meaning IsDelete 0 and DataStatus not 4. For example, a limit of 3
        // with 3 active books returns true.
        return App.getBookDao().queryBuilder().where(getUserCondition()).where(BookDao.Properties.IsDelete.eq(0))
                .where(BookDao.Properties.DataStatus.notEq(4)).count() >= getUser().getBookLimitCount();
    }

    /** VIP账本是否超出上限*/
    public static boolean isOverVIPCount() {
        return App.getBookDao().queryBuilder().where(getUserCondition()).where(BookDao.Properties.IsDelete.eq(0))
                .where(BookDao.Properties.DataStatus.notEq(4)).count() >= getUser().getBookLimitCount();
    }

    /** 恢复回收站中的账本*/
    public static void recoverAll() {
        // The rows are written directly, so DataStatus, UpdateDate and events stay as they are,
        // unlike markDelete, which goes through update.
        List<Book> allBooks = queryRecycleBook();
        for (Book b : allBooks) {
            b.setIsDelete(0);
        }
        pureUpdate(allBooks);
    }

    public static List<Book> query() {
        // Includes recycled and DELETE-status rows.
        return App.getBookDao().queryBuilder()
                .where(getUserCondition()).orderAsc(BookDao.Properties.Sort).list();
    }

    public static Book queryByIdFilterDelete(String bookId) {
        // No user condition is applied here. Returns null when the id is missing, in the recycle
        // bin or marked DELETE.
        List<Book> list = App.getBookDao().queryBuilder()
                .where(BookDao.Properties.IsDelete.eq(0))
                .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BookDao.Properties.LocalId.eq(bookId)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static Book queryById(String bookId) {
        // Loads by primary key, the LocalId, with no user or delete filtering.
        return App.getBookDao().load(bookId);
    }

    public static Book load(String bookId) {
        return App.getBookDao().load(bookId);
    }

    /**
     * 查询该账本的创建时间，无记录时返回 null
     */
    public static String[] queryBookFirstAndLastDate(String bookId) {
        List<Book> list = App.getBookDao().queryBuilder()
                .where(getUserCondition())
                .where(BookDao.Properties.LocalId.eq(bookId)).orderAsc(BookDao.Properties.CreateDate).list();

        String[] re = new String[2];
        // Both entries come from the same row's CreateDate. With several matches the rows are
        // sorted ascending and the last row, the newest, is used. No match returns null, not an
        // empty array.
        if (list.size() == 0) {
            re = null;
        } else if (list.size() == 1) {
            re[0] = list.get(0).getCreateDate();
            re[1] = list.get(0).getCreateDate();
        } else {
            re[0] = list.get(list.size() - 1).getCreateDate();
            re[1] = list.get(list.size() - 1).getCreateDate();
        }
        return re;
    }


    /**
     * 查询使用中的账本
     */
    public static List<Book> queryUseingBook() {
        // Books that are neither recycled nor marked DELETE, ordered by Sort.
        return App.getBookDao().queryBuilder()
                .where(getUserCondition())
                .where(BookDao.Properties.IsDelete.eq(0))
                .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(BookDao.Properties.Sort).list();
    }

    /** 获取账户绑定的账本*/
    public static List<Book> queryByAccountId(String accountId) {
        // Adds one entry per binding. Because queryById can return null, the list may contain
        // nulls for missing books.
        List<CapitalBindBook> cbbList = CapitalBindBookDBHelper.queryByAccountId(accountId);
        List<Book> bookList = new ArrayList<>();
        for (CapitalBindBook cbb : cbbList) {
            bookList.add(queryById(cbb.getAccountbookId()));
        }
        return bookList;
    }

    public static List<Book> queryRecycleBook() {
        return App.getBookDao().queryBuilder()
                .where(getUserCondition())
                .where(BookDao.Properties.IsDelete.eq(1))
                .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(BookDao.Properties.Sort).list();
    }

    public static boolean existsName(String name) {
        // Recycle-bin books count as well, because IsDelete is not filtered.
        return App.getBookDao().queryBuilder()
                .where(getUserCondition())
                .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BookDao.Properties.Name.eq(name)).count() > 0;
    }

    /**
     * Rename check that ignores the book itself. If id "a" already has the name, the single match
     * "a" gives false. A single match "b", or two matches, gives true.
     */
    public static boolean existsName(String id, String name) {
        List<Book> books = App.getBookDao().queryBuilder()
                .where(getUserCondition())
                .where(BookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BookDao.Properties.Name.eq(name)).list();
        if (books.size() > 1) {
            return true;
        } else if (books.size() == 1) {
            return !books.get(0).getLocalId().equals(id);
        }
        return false;
    }


    /*------------------------------业务操作------------------------------*/

    /** 修改*/
    public static void update(Book book) {
        // Does nothing if the book is not stored. A SYNCED row becomes UPDATE so that it gets
        // synced again.
        Book oldBook = App.getBookDao().load(book.getLocalId());
        if (oldBook != null) {
            if (oldBook.getDataStatus() == DataStatus.SYNCED) {
                book.setDataStatus(DataStatus.UPDATE);
            }
            // UpdateStatus acts as flags: update adds 1 and markUpdateByBudget adds 2. So 0
            // becomes 1, and 2 becomes 3.
            if (book.getUpdateStatus() == 2) {
                book.setUpdateStatus(3);
            } else if (book.getUpdateStatus() == 0) {
                book.setUpdateStatus(1);
            }
            // Keeps the stored sync timestamp so that a stale in-memory copy cannot overwrite it.
            book.setSyncTimestamp(oldBook.getSyncTimestamp());
            book.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            pureUpdate(book);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BOOK, Event.STATUS_UPDATE));
        }
    }

    /** 插入*/
    public static void insert(Book book) {
        book.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
        // Current milliseconds as the sort key, so new books sort last in ascending Sort queries.
        book.setSort(String.valueOf(System.currentTimeMillis()));
        // getUser() must return a user here.
        book.setUserGuid(getUser().getGuid());
        book.setDataStatus(DataStatus.ADD);
        pureInsert(book);
        // The new book becomes the remembered last choice, stored under a key scoped by guid.
        MMKVUtil.INSTANCE.put(CommonKt.appendGuid("last_choice_book_id"), book.getLocalId());
        EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BOOK, Event.STATUS_ADD));
    }

    /** 账本是否不存在或已删除*/
    public static boolean isEmpty(String bookId) {
        // Recycled books (IsDelete 1) are not empty; only a blank id, a missing row or DELETE
        // status count.
        if (TextUtils.isEmpty(bookId)) {
            return true;
        }
        Book book = queryById(bookId);
        return book == null || book.getDataStatus() == DataStatus.DELETE;
    }

    /**
     * 标记删除
     */
    public static void markDelete(Book book) {
        // Soft delete: going through update marks a SYNCED row as UPDATE, stamps the date and
        // posts a refresh event.
        book.setIsDelete(1);
        BookDBHelper.update(book);
    }

    /** 真实的删除
     * @param needPost 是否推送删除事件*/
    public static void realDelete(Book book, boolean needPost) {
        // Rows that are SYNCED or UPDATE are kept and marked DELETE. Any other status, such as
        // ADD, is removed from the table.
        if (book.getDataStatus() == DataStatus.SYNCED || book.getDataStatus() == DataStatus.UPDATE) {
            book.setDataStatus(DataStatus.DELETE);
            App.getBookDao().update(book);
        } else {
            App.getBookDao().delete(book);
        }
        // Cascades to the book's bills, categories, tags and capital bindings. The child deletes
        // pass false, so they post no events of their own.
        BillDBHelper.checkToDelete(BillDBHelper.queryBillsByBookId(book.getLocalId()));
        List<Category> categories = CategoryDBHelper.queryCategories(book.getLocalId());
        for (Category c : categories) {
            CategoryDBHelper.delete(c, false);
        }
        List<BillTag> tags = BillTagDBHelper.getTagList(book.getLocalId());
        for (BillTag tag : tags) {
            BillTagDBHelper.delete(tag, false);
        }
        CapitalBindBookDBHelper.checkToDelete(book);
        if (needPost) {
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BOOK, Event.STATUS_DELETE));
        }
    }

    /**
     * 标记需要更新
     */
    public static void markUpdate(Book book) {
        // Same as update, but leaves UpdateStatus alone and posts no event.
        Book oldBook = App.getBookDao().load(book.getLocalId());
        if (oldBook != null) {
            if (oldBook.getDataStatus() == DataStatus.SYNCED) {
                book.setDataStatus(DataStatus.UPDATE);
            }
            book.setSyncTimestamp(oldBook.getSyncTimestamp());
            book.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            pureUpdate(book);
        }
    }

    public static void markUpdateByBudget(Book book) {
        Book oldBook = App.getBookDao().load(book.getLocalId());
        if (oldBook != null) {
            if (oldBook.getDataStatus() == DataStatus.SYNCED) {
                book.setDataStatus(DataStatus.UPDATE);
            }
            // Adds the budget flag 2: 0 becomes 2, and 1 becomes 3. Only BudgetUpdateDate is
            // stamped, not UpdateDate.
            if (book.getUpdateStatus() == 1) {
                book.setUpdateStatus(3);
            } else if (book.getUpdateStatus() == 0) {
                book.setUpdateStatus(2);
            }
            book.setSyncTimestamp(oldBook.getSyncTimestamp());
            book.setBudgetUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            pureUpdate(book);
        }
    }

    /*------------------------------以下为简单的数据库操作，切勿滥用------------------------------*/

    /** 如非必需，请勿调用，切勿滥用*/
    public static void pureDelete(Book book) {
        // Removes the row whatever its DataStatus, then cascades to bills, categories and capital
        // bindings.
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>删除本地账本 " + book.toHtmlString());
        App.getBookDao().delete(book);
        BillDBHelper.checkToDelete(BillDBHelper.queryBillsByBookId(book.getLocalId()));
        List<Category> categories = CategoryDBHelper.queryCategories(book.getLocalId());
        for (Category c : categories) {
            CategoryDBHelper.delete(c, false);
        }
        CapitalBindBookDBHelper.checkToDelete(book);
    }

    /** 如非必需，请勿调用，切勿滥用*/
    public static void pureDelete(Collection<Book> collection) {
        for (Book book : collection) {
            // Deletes the stored copy and skips ids that are not in the table.
            Book stored = BookDBHelper.queryById(book.getLocalId());
            if (stored != null) {
                pureDelete(stored);
            }
        }
    }

    /** 如非必需，请勿调用，切勿滥用*/
    public static void pureUpdate(Book book) {
        // Writes the object as given, without touching status, dates or events.
        App.getBookDao().update(book);
    }

    /** 如非必需，请勿调用，切勿滥用*/
    public static void pureUpdate(List<Book> list) {
        // Writes all rows in one transaction.
        App.getBookDao().updateInTx(list);
    }

    public static void pureInsert(Book book) {
        // Inserts as given. insert sets status, sort and owner before calling this.
        App.getBookDao().insert(book);
    }
}
