/*
 * Runs local greenDAO queries for bills and applies bill writes along with the sync bookkeeping
 * they need. Nearly every query ANDs getUserCondition with a DataStatus-not-DELETE filter. Local
 * day bounds are converted with TimeZoneUtils.localToUTC before being compared with CreateDate,
 * and many results pass through processFeeBill. Writes flow from save/delete to
 * markInsert/markUpdate/markDelete and then to pureInsert/pureUpdate/pureDelete. The mark layer
 * stamps UpdateDate, user guid and DataStatus (ADD, UPDATE, DELETE), and the pure layer touches
 * the DAO and the enclosure and category cleanup. save and delete also adjust capital account
 * balances through CapitalAccountDBHelper and post refresh events, while the limit checks compare
 * per-book counts with the user's bill limit.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;
import android.view.Gravity;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.BillDao;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.BillTag;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.feature.dialog.dialogs.AppDialog;
import com.drasatro.duck.feature.dialog.dialogs.CheckInDialog;
import com.drasatro.duck.feature.dialog.dialogs.HymDialog;
import com.drasatro.duck.helper.db.BillDBHelper2;
import com.drasatro.duck.helper.db.BookDBHelper2;
import com.drasatro.duck.helper.db.CapitalDBHelper;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.util.CommonKt;
import com.drasatro.duck.util.DateUtil;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.Duck2Utils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.UIKt;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.util.ext.BillExtKt;
import com.drasatro.duck.util.ext.EventBusExtKt;
import com.drasatro.duck.util.ext.MMKVUtil;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class BillDBHelper extends BaseDBHelper {

    private static final String TAG = "BillDBHelper";

    /**
     * Selects which account columns queryAccountFilterBookBillsByDateSpan matches. TYPE_BILL
     * matches only CapitalAccountId, TYPE_TRANSFER matches TransferTo or TransferFrom, and
     * TYPE_ALL matches all three. Any other value adds no account filter at all.
     */
    public static final int TYPE_BILL = 1, TYPE_TRANSFER = 2, TYPE_ALL = 3;

    /**
     * Returns the current user's non-deleted bills of one book, newest CreateDate first, without
     * fee processing.
     */
    public static List<Bill> queryBillsByBookId(String bookId) {
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).
                where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).orderDesc(BillDao.Properties.CreateDate).list();
    }

    /**
     * dates[0] is the start day and dates[1] the end day, widened to the day's min and max times
     * before UTC conversion, so two entries are required. Bills with Attribute 3 are left out.
     */
    public static List<Bill> queryBillsFilterTransferByBookId(String bookId, String[] dates) {
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).
                where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(dates[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(dates[1]))))
                .where(BillDao.Properties.Attribute.notEq(3)).orderDesc(BillDao.Properties.CreateDate)
                .list();
    }

    /**
     * 从 lastLocalId 之后开始取一页账单，满100条后补齐同一天的账单
     */
    public static List<Bill> queryBillsByBookId(String bookId, String lastLocalId) {
        // Loads the whole book ordered by CreateDate and then UpdateDate, both descending. Bills
        // sharing a CreateDate therefore keep a fixed order, which paging by position depends on.
        List<Bill> resultList = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate).list();
        TLog.e(TAG, "bills-size:" + resultList.size());
        // Runs before paging, so the page is cut from the list as processFeeBill leaves it.
        processFeeBill(resultList);
        List<Bill> billList = new ArrayList<>();
        boolean canAdd = false;
        int count = 0;
        for (int i = 0; i < resultList.size(); i++) {
            Bill bill = resultList.get(i);
            // An empty lastLocalId means the first page, so adding starts at the first row.
            // Otherwise rows are skipped until the row with that id is found, and an id that is
            // never found yields an empty list.
            if (TextUtils.isEmpty(lastLocalId)) {
                canAdd = true;
            } else if (lastLocalId.equals(bill.getLocalId())) {
                canAdd = true;
                // The matching row already ended the previous page, so it is skipped and adding
                // starts with the row after it.
                continue;
            }
            if (canAdd) {
                billList.add(bill);
                count++;
                // Once 100 bills are added, adding continues while the next row falls on the same
                // day, so a day never splits across pages. For example, if rows 100 and 101 share
                // a day and row 102 is on the next day, the page holds 101 bills.
                if (count >= 100) {
                    if (i != resultList.size() - 1) {
                        Bill nextBill = resultList.get(i + 1);
                        if (!TimeZoneUtils.isSameDay(bill.getCreateDate(), nextBill.getCreateDate())) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return billList;
    }

    /**
     * Uses the same filters as the list query above, with no paging, date range or fee processing.
     */
    public static long queryBillsCountByBookId(String bookId) {
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).
                where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count();
    }

    public static List<Bill> queryBillsByAccountId(String accountId) {
        // A bill matches when the account is its capital account, its transfer source or its
        // transfer target.
        return App.getBillDao().queryBuilder().where(getUserCondition()).whereOr(BillDao.Properties.CapitalAccountId.eq(accountId), BillDao.Properties.TransferFrom.eq(accountId), BillDao.Properties.TransferTo.eq(accountId))
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate).list();
    }

    public static List<Bill> queryNoneAccountExpenseBillsByBookId(String bookId) {
        // Matches Attribute 1 bills of the book whose CapitalAccountId is either null or an empty
        // string.
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).where(BillDao.Properties.Attribute.eq(1))
                .whereOr(BillDao.Properties.CapitalAccountId.isNull(), BillDao.Properties.CapitalAccountId.eq(""))
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).list();
    }

    /**
     * 查询一段时间内的账单
     */
    public static List<Bill> queryBillsByStartDayAndEndDay(String groupId, String startDay, String endDay) {
        // Passing a null category, no amount ordering and attribute 0 turns off all the optional
        // filters of the full overload.
        return queryBillsByStartDayAndEndDay(groupId, startDay, endDay, null, false, 0);
    }

    /**
     * 查询一段时间内属于指定分类的支出账单
     */
    public static List<Bill> queryBillsByStartDayAndEndDay(String groupId, String startDay, String endDay, Object[] categoryIds) {
        // startDay and endDay go straight to localToUTC without being widened to day min and max,
        // so callers must pass complete bounds. Only Attribute 1 bills whose CategoryId is in
        // categoryIds are returned.
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(groupId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).
                where(BillDao.Properties.Attribute.eq(1)).where(BillDao.Properties.CategoryId.in(categoryIds)).where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(startDay), TimeZoneUtils.localToUTC(endDay)))
                .list();
    }

    /**
     * 查询一段时间内不属于指定分类的支出账单
     */
    public static List<Bill> queryBillsByStartDayAndEndDayNotIn(String groupId, String startDay, String endDay, Object[] categoryIds) {
        // Returns the complement of the overload above within the same Attribute 1 bills and date
        // range.
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(groupId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).
                where(BillDao.Properties.Attribute.eq(1)).where(BillDao.Properties.CategoryId.notIn(categoryIds)).where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(startDay), TimeZoneUtils.localToUTC(endDay)))
                .list();
    }

    /**
     * 查询一段时间内的账单，可按分类、类型筛选
     */
    public static List<Bill> queryBillsByStartDayAndEndDay(String groupId, String startDay, String endDay, String categoryId, boolean isOrderDesc, int attribute) {
        TLog.e(TAG, "startday:" + startDay + "\tendDay" + endDay);
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(groupId))
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(startDay), TimeZoneUtils.localToUTC(endDay)));
        // An empty categoryId, or an attribute of 0 or below, skips that filter.
        if (!TextUtils.isEmpty(categoryId)) {
            queryBuilder.where(BillDao.Properties.CategoryId.eq(categoryId));
        }
        if (attribute > 0) {
            queryBuilder.where(BillDao.Properties.Attribute.eq(attribute));
        }
        // When set, Amount becomes the primary sort and the CreateDate and UpdateDate orderings
        // only break ties.
        if (isOrderDesc) {
            queryBuilder.orderDesc(BillDao.Properties.Amount);
        }
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        return queryBuilder.list();
    }

    /**
     * Builds the same conditions as the list overload so counts agree with listed rows. The
     * orderings have no effect on the count.
     */
    public static long queryBillsCountByStartDayAndEndDay(String groupId, String startDay, String endDay, String categoryId, boolean isOrderDesc, int attribute) {
        TLog.e(TAG, "startday:" + startDay + "\tendDay" + endDay);
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(groupId))
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(startDay), TimeZoneUtils.localToUTC(endDay)));
        if (!TextUtils.isEmpty(categoryId)) {
            queryBuilder.where(BillDao.Properties.CategoryId.eq(categoryId));
        }
        if (attribute > 0) {
            queryBuilder.where(BillDao.Properties.Attribute.eq(attribute));
        }
        if (isOrderDesc) {
            queryBuilder.orderDesc(BillDao.Properties.Amount);
        }
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        return queryBuilder.count();
    }

    /**
     * 查询多个账本一段时间内的账单
     */
    public static List<Bill> queryBillsByMultiBookStartDayAndEndDay(List<Book> bookList, String startDay, String endDay, String categoryId, boolean isOrderDesc, int attribute) {
        TLog.e(TAG, "startday:" + startDay + "\tendDay" + endDay + "\tbookCount" + bookList.size());
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition())
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(startDay), TimeZoneUtils.localToUTC(endDay)));
        if (!TextUtils.isEmpty(categoryId)) {
            queryBuilder.where(BillDao.Properties.CategoryId.eq(categoryId));
        }
        // whereOr takes two fixed conditions plus varargs, so the first two books go in as fixed
        // arguments and the rest fill `other`. `other` is sized size - 2, so it is empty for two
        // books. With four books, `other` holds the conditions for the books at index 2 and 3.
        if (bookList.size() > 1) {
            Book book0 = bookList.get(0);
            Book book1 = bookList.get(1);
            WhereCondition[] other = new WhereCondition[bookList.size() - 2];
            for (int i = 2; i < bookList.size(); i++) {
                Book book = bookList.get(i);
                other[i - 2] = BillDao.Properties.AccountBookId.eq(book.getLocalId());
            }
            queryBuilder.whereOr(BillDao.Properties.AccountBookId.eq(book0.getLocalId()), BillDao.Properties.AccountBookId.eq(book1.getLocalId()), other);
        } else {
            // With a single book, a null entry adds no book condition, so bills of every book in
            // the range match.
            Book book0 = bookList.get(0);
            if (book0 != null)
                queryBuilder.where(BillDao.Properties.AccountBookId.eq(book0.getLocalId()));
        }
        if (attribute > 0) {
            queryBuilder.where(BillDao.Properties.Attribute.eq(attribute));
        }
        if (isOrderDesc) {
            queryBuilder.orderDesc(BillDao.Properties.Amount);
        }
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        List<Bill> billList = queryBuilder.list();
        processFeeBill(billList);
        return billList;
    }

    public static List<Bill> queryDebtAccountFilterBookBills(String accountId, String bookId) {
        // There is no date range. An empty bookId searches every book, and only the transfer
        // columns are matched, not CapitalAccountId.
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition())
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE));
        if (!TextUtils.isEmpty(bookId)) {
            queryBuilder.where(BillDao.Properties.AccountBookId.eq(bookId));
        }
        queryBuilder.whereOr(BillDao.Properties.TransferTo.eq(accountId), BillDao.Properties.TransferFrom.eq(accountId));
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        return queryBuilder.list();
    }

    public static List<Bill> queryAccountFilterBookBillsByDateSpan(String accountId, String bookId, int type, String... days) {
        // A null or empty days array returns an empty list without querying. One entry means that
        // single day, and two or more mean days[0] through days[1], with any extra entries
        // ignored.
        if (days == null || days.length == 0) {
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition())
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE));
        switch (type) {
            case TYPE_BILL:
                queryBuilder.where(BillDao.Properties.CapitalAccountId.eq(accountId));
                break;
            case TYPE_TRANSFER:
                queryBuilder.whereOr(BillDao.Properties.TransferTo.eq(accountId), BillDao.Properties.TransferFrom.eq(accountId));
                break;
            case TYPE_ALL:
                queryBuilder.whereOr(BillDao.Properties.CapitalAccountId.eq(accountId), BillDao.Properties.TransferTo.eq(accountId), BillDao.Properties.TransferFrom.eq(accountId));
                break;
        }
        if (!TextUtils.isEmpty(bookId)) {
            queryBuilder.where(BillDao.Properties.AccountBookId.eq(bookId));
        }
        if (days.length == 1) {
            // A single day is bounded by its own min and max times, so all bills created that
            // local day match.
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[0]))));
        } else {
            TLog.e(TAG, "queryBillsByDateSpan:" + days[0] + "\t" + days[1]);
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[1]))));
        }
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        List<Bill> billList = queryBuilder.list();
        processFeeBill(billList);
        return billList;
    }

    /**
     * 按单日查询
     */
    public static List<Bill> queryBillsBySomeDay(String bookId, String someDay) {
        // Attribute 0 means no attribute filter is applied.
        return queryBillsByDateSpan(bookId, 0, someDay);
    }

    /**
     * 按天查询或按区间查询
     */
    public static List<Bill> queryBillsByDateSpan(String bookId, String... days) {
        return queryBillsByDateSpan(bookId, 0, days);
    }

    /**
     * 按天查询或按区间查询
     */
    public static List<Bill> queryBillsByDateSpan(String bookId, int attribute, String... days) {
        return queryBillsByDateSpan(bookId, attribute, false, days);
    }

    public static List<Bill> queryBillsByDateSpan(String bookId, int attribute, boolean isImageFilter, String... days) {
        // Shares the days rules of the account variant above. An empty bookId drops the book
        // filter so all of the user's books are searched.
        if (days == null || days.length == 0) {
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE));
        if (!TextUtils.isEmpty(bookId)) {
            queryBuilder.where(BillDao.Properties.AccountBookId.eq(bookId));
        }
        if (days.length == 1) {
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[0]))));
        } else {
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[1]))));
        }
        if (attribute > 0) {
            queryBuilder.where(BillDao.Properties.Attribute.eq(attribute));
        }
        if (isImageFilter) {
            // Both conditions in one where call are ANDed, so a bill needs Images that is neither
            // null nor empty.
            queryBuilder.where(BillDao.Properties.Images.notEq(""),
                    BillDao.Properties.Images.isNotNull());
        }

        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        List<Bill> billList = queryBuilder.list();
        processFeeBill(billList);
        return billList;
    }

    public static List<Bill> queryBillsByDateSpanMultiBook(List<Book> bookList, int attribute, String... days) {
        if (days == null || days.length == 0) {
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE));
        // Builds the same OR-of-books condition as queryBillsByMultiBookStartDayAndEndDay.
        if (bookList.size() > 1) {
            Book book0 = bookList.get(0);
            Book book1 = bookList.get(1);
            WhereCondition[] other = new WhereCondition[bookList.size() - 2];
            for (int i = 2; i < bookList.size(); i++) {
                Book book = bookList.get(i);
                other[i - 2] = BillDao.Properties.AccountBookId.eq(book.getLocalId());
            }
            queryBuilder.whereOr(BillDao.Properties.AccountBookId.eq(book0.getLocalId()), BillDao.Properties.AccountBookId.eq(book1.getLocalId()), other);
        } else {
            Book book0 = bookList.get(0);
            if (book0 != null)
                queryBuilder.where(BillDao.Properties.AccountBookId.eq(book0.getLocalId()));
        }

        if (days.length == 1) {
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[0]))));
        } else {
            TLog.e(TAG, "queryBillsByDateSpan:" + days[0] + "\t" + days[1]);
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[1]))));
        }
        if (attribute > 0) {
            queryBuilder.where(BillDao.Properties.Attribute.eq(attribute));
        }
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        List<Bill> billList = queryBuilder.list();
        processFeeBill(billList);
        return billList;
    }

    /**
     * 按天查询或按区间查询
     */
    public static List<Bill> queryAccountBillsByDateSpan(String accountId, String... days) {
        // Applies no book filter and skips processFeeBill, unlike the book-based date-span
        // queries.
        if (days == null || days.length == 0) {
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = App.getBillDao().queryBuilder().where(getUserCondition())
                .whereOr(BillDao.Properties.CapitalAccountId.eq(accountId), BillDao.Properties.TransferFrom.eq(accountId), BillDao.Properties.TransferTo.eq(accountId))
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE));
        if (days.length == 1) {
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[0]))));
        } else {
            TLog.e(TAG, "queryBillsByDateSpan:" + days[0] + "\t" + days[1]);
            queryBuilder.where(BillDao.Properties.CreateDate.between(TimeZoneUtils.localToUTC(DateUtil.getDayMinTime(days[0])), TimeZoneUtils.localToUTC(DateUtil.getDayMaxTime(days[1]))));
        }
        queryBuilder.orderDesc(BillDao.Properties.CreateDate).orderDesc(BillDao.Properties.UpdateDate);
        return queryBuilder.list();
    }


    /**
     * 按单日查询
     */
    public static List<Bill> queryBillsBySomeDay(String bookId, String someDay, int attribute) {
        return queryBillsByDateSpan(bookId, attribute, someDay);
    }

    public static Bill queryById(String localId) {
        // A primary-key load that ignores the user and DataStatus, so DELETE-marked bills are
        // still returned. It returns null when no row has the id.
        return App.getBillDao().load(localId);
    }

    public static List<Bill> queryChildBillsById(String localParentId) {
        // Child bills point to their parent through LocalParentId. markDelete and pureDelete use
        // this to reach the children of Attribute 3 bills.
        return App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.LocalParentId.eq(localParentId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list();
    }

    /**
     * 未登录用户的账单 UserGuid 为空
     */
    public static WhereCondition getUserCondition() {
        // Logged-in users match their own guid, while a logged-out state matches bills whose
        // UserGuid is an empty string.
        if (UserHelper.getInstance().isLogin()) {
            return BillDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid());
        } else {
            return BillDao.Properties.UserGuid.eq("");
        }
    }

    /**
     * 查询使用该资产账户的账单
     *
     * @param capitalAccountId
     * @return
     */
    public static List<Bill> queryAllUseBillByCapital(String capitalAccountId) {
        // No user condition is applied, so bills under any UserGuid that reference the account
        // match.
        return App.getBillDao().queryBuilder()
                .whereOr(BillDao.Properties.CapitalAccountId.eq(capitalAccountId),
                        BillDao.Properties.TransferFrom.eq(capitalAccountId),
                        BillDao.Properties.TransferTo.eq(capitalAccountId))
                .where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list();
    }

    /**
     * 判断是否应该本地删除账单
     */
    public static void checkToDelete(List<Bill> billList) {
        // Counts bills marked for deletion, and the count is used only for the log line at the
        // end.
        int count = 0;
        for (Bill bill : billList) {
            // For Attribute 1 or 2, the bill is kept if BookDBHelper2.inUse reports its book or
            // CapitalDBHelper.inUse reports its account. Otherwise it is marked deleted when it
            // has no children, or when none of its children's capital accounts is in use.
            if ((bill.getAttribute() == 1 || bill.getAttribute() == 2)) {
                if (BookDBHelper2.inUse(bill.getAccountBookId()) || CapitalDBHelper.inUse(bill.getCapitalAccountId())) {
                    continue;
                }
                List<Bill> childBillList = queryChildBillsById(bill.getLocalId());
                if (childBillList.size() == 0) {
                    markDelete(bill);
                    count++;
                } else {
                    boolean inUse = false;
                    for (Bill childBill : childBillList) {
                        if (CapitalDBHelper.inUse(childBill.getCapitalAccountId())) {
                            inUse = true;
                        }
                    }
                    if (inUse) {
                        continue;
                    } else {
                        markDelete(bill);
                        count++;
                    }
                }
            } else if (bill.getAttribute() == 3) {
                // An Attribute 3 bill is marked deleted only when CapitalAccountDBHelper.isEmpty
                // holds for both TransferFrom and TransferTo and BillDBHelper2 finds no fee bill
                // for it.
                if (CapitalAccountDBHelper.isEmpty(bill.getTransferFrom()) && CapitalAccountDBHelper.isEmpty(bill.getTransferTo()) && BillDBHelper2.INSTANCE.queryFeeBill(bill.getLocalId()) == null) {
                    markDelete(bill);
                    count++;
                } else {
                    continue;
                }
            } else if (bill.getAttribute() == 4) {
                // For Attribute 4, the child is marked deleted when its parent cannot be loaded.
                // Otherwise the parent, if it has Attribute 1 or 2, goes through the same book,
                // account and children checks as above and is marked deleted as a whole. A parent
                // with any other attribute leaves the child untouched.
                Bill parentBill = queryById(bill.getLocalParentId());
                //找不到父账单
                if (parentBill == null) {
                    markDelete(bill);
                    count++;
                    continue;
                }
                //支出或者收入的父账单
                if ((parentBill.getAttribute() == 1 || parentBill.getAttribute() == 2)) {
                    if (BookDBHelper2.inUse(parentBill.getAccountBookId())) {
                        continue;
                    }
                    if (CapitalDBHelper.inUse(parentBill.getCapitalAccountId())) {
                        continue;
                    }
                    List<Bill> childBillList = queryChildBillsById(parentBill.getLocalId());
                    if (childBillList.size() == 0) {
                        markDelete(parentBill);
                        count++;
                    } else {
                        boolean inUse = false;
                        for (Bill childBill : childBillList) {
                            if (CapitalDBHelper.inUse(childBill.getCapitalAccountId())) {
                                inUse = true;
                            }
                        }
                        if (inUse) {
                            continue;
                        } else {
                            markDelete(parentBill);
                            count++;
                        }
                    }
                }
            }
        }
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>" + "标记删除对应的账单 [" + count + "] 个");
    }

    public static List<Bill> queryNotSyncBillsByAccount(String accountId) {
        // Returns only DataStatus ADD bills referencing the account, with no user condition
        // applied.
        return App.getBillDao().queryBuilder()
                .whereOr(BillDao.Properties.CapitalAccountId.eq(accountId),
                        BillDao.Properties.TransferFrom.eq(accountId),
                        BillDao.Properties.TransferTo.eq(accountId))
                .where(BillDao.Properties.DataStatus.eq(DataStatus.ADD))
                .list();
    }

    public static double getBillsOffset(String capitalAccountId) {
        // Sums the balance effect of the account's non-deleted bills, read through
        // queryBillsByAccountId. Attribute 1 subtracts, 2 adds, and 3 subtracts when the account
        // is the source or adds when it is the target. Other attributes add nothing. For example,
        // a 30 expense, a 50 income and a 20 transfer out give -30 + 50 - 20 = 0.
        double offset = 0;
        List<Bill> billList = BillDBHelper.queryBillsByAccountId(capitalAccountId);
        for (Bill bill : billList) {
            switch (bill.getAttribute()) {
                case 1: {
                    offset = DoubleUtils.sub(offset, bill.getAmount());
                    break;
                }
                case 2:
                    offset = DoubleUtils.add(offset, bill.getAmount());
                    break;
                case 3: {
                    // The source check comes first, so a transfer whose source and target are the
                    // same account is subtracted once.
                    if (bill.getTransferFrom().equals(capitalAccountId)) {
                        offset = DoubleUtils.sub(offset, bill.getAmount());
                    } else if (bill.getTransferTo().equals(capitalAccountId)) {
                        offset = DoubleUtils.add(offset, bill.getAmount());
                    }
                    break;
                }
            }
        }
        return offset;
    }

    /**
     * 是否有账单在使用该类型
     */
    public static boolean inUse(Category category) {
        // No user condition is applied, so a bill under any UserGuid counts as a use.
        return App.getBillDao().queryBuilder().where(BillDao.Properties.CategoryId.eq(category.getLocalId())).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count() > 0;
    }

    /**
     * 是否有账单在使用该标签
     */
    public static boolean inUse(BillTag billTag) {
        // Uses a LIKE substring match on TagIds, so the tag also counts as used when its id
        // appears inside a longer id in that field.
        return App.getBillDao().queryBuilder().where(BillDao.Properties.TagIds.like("%" + billTag.getLocalId() + "%")).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count() > 0;
    }

    /**
     * 除指定账单外是否有账单在使用该类型
     */
    public static boolean inUse(Category category, String billLocalId) {
        // Excludes the given bill, so a bill's own category does not count as a use when that bill
        // is being edited.
        return App.getBillDao().queryBuilder().where(BillDao.Properties.CategoryId.eq(category.getLocalId())).where(BillDao.Properties.LocalId.notEq(billLocalId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count() > 0;
    }

    /**
     * 账单数量是否达到上限，达到时弹出提示
     */
    public static boolean isOverCount(SupportActivity supportActivity, String bookId) {
        return isOverCount(supportActivity, bookId, 0);
    }

    /**
     * 账单数量是否达到上限，达到时弹出提示
     */
    public static boolean isOverCount(SupportActivity supportActivity, String bookId, int other) {
        //VIP用户：
        if (VIPHelper.isVIP()) {
            // `other` is the number of bills about to be added. With 95 stored, other 5 and a
            // limit of 100, 100 >= 100 reports over the limit.
            boolean isOverCount = isOverVIPCount(bookId, other);
            if (isOverCount) {
                AppDialog.INSTANCE.showAlertDialog(supportActivity, Gravity.CENTER,
                        "账单数量上限", UIKt.getString(R.string.vip_hint_bill_over_count), "好的", true,
                        null);
            }
            return isOverCount;
        }
        //免登录和非vip用户都给提示
        boolean isOverCount = isOverLoginCount(bookId, other);
        if (isOverCount) {
            Boolean isShowed = MMKVUtil.INSTANCE.get(CommonKt.appendGuid("bill_over_count_letter_show"), false);
            if (isShowed) {
                HymDialog.INSTANCE.showCheckInDialog(supportActivity);
            } else {
                CheckInDialog.INSTANCE.showLetterDialog(supportActivity, true);
            }
        }
        return isOverCount;
    }

    /**
     * 登录用户是否超过限制数量
     */
    public static boolean isOverLoginCount(String bookId) {
        return isOverLoginCount(bookId, 0);
    }

    /**
     * 登录用户是否超过限制数量
     */
    public static boolean isOverLoginCount(String bookId, int other) {
        // Runs the count query an extra time purely for logging.
        TLog.e("logcat", "local-bill-count:" + App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count());
        TLog.e("logcat", "user-count:" + getUser().getBillLimitCount());
        long count = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count();
        // Uses >=, so reaching the limit exactly already counts as over.
        return (count + other >= getUser().getBillLimitCount());
    }

    /**
     * Vip用户是否超过限制数量
     */
    public static boolean isOverVIPCount(String bookId) {
        return isOverVIPCount(bookId, 0);
    }

    /**
     * VIP用户是否超过限制数量
     */
    public static boolean isOverVIPCount(String bookId, int other) {
        // Uses the same query and limit as isOverLoginCount; only the dialog path in isOverCount
        // differs.
        long count = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId)).where(BillDao.Properties.DataStatus.notEq(DataStatus.DELETE)).count();
        return (count + other >= getUser().getBillLimitCount());
    }

    /**
     * 已同步或本地更新的账单是否超过限制数量
     */
    public static boolean isOverSyncCount(String bookId) {
        return isOverSyncCount(bookId, 0);
    }

    /**
     * 已同步或本地更新的账单是否超过限制数量
     */
    public static boolean isOverSyncCount(String bookId, int other) {
        // Only SYNCED or UPDATE bills are counted, so unsynced ADD bills and DELETE-marked bills
        // do not count toward this limit.
        long count = App.getBillDao().queryBuilder().where(getUserCondition()).where(BillDao.Properties.AccountBookId.eq(bookId))
                .whereOr(BillDao.Properties.DataStatus.eq(DataStatus.SYNCED), BillDao.Properties.DataStatus.eq(DataStatus.UPDATE))
                .count();
        return (count + other >= getUser().getBillLimitCount());
    }

    /**
     * 本地删除
     */
    public static void delete(Bill bill) {
        delete(bill, true);
    }

    /**
     * 本地删除，连同手续费账单一起删除
     */
    public static void delete(Bill bill, boolean isUpdateSource) {
        // A null bill is ignored.
        if (bill == null) {
            return;
        }
        Bill feeBill = bill.getFeeBill();
        if (feeBill != null) {
            // The fee bill goes through the one-argument delete, so it always updates its source
            // balances and posts an event, whatever isUpdateSource is.
            delete(bill.getFeeBill());
        }
        // Balances are reverted while the bill is still loadable, before markDelete may remove the
        // row.
        CapitalAccountDBHelper.updateAmountByDelete(bill, isUpdateSource);
        markDelete(bill);
        if (isUpdateSource) {
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BILL, Event.STATUS_DELETE));
        }
    }

    public static void save(Bill localBill) {
        save(localBill, false);
    }

    /**
     * 本地保存 数据库中不存在则新增，反之更新
     */
    public static void save(Bill localBill, boolean isImportBill) {
        Bill originBill = null;
        // An empty localId skips the lookup, so the bill is always inserted. Otherwise the stored
        // row decides between insert and update.
        if (!TextUtils.isEmpty(localBill.getLocalId())) {
            originBill = App.getBillDao().load(localBill.getLocalId());
        }

        if (originBill == null) {
            markInsert(localBill);
            // New bills apply their amount to balances. Updates also pass the stored version so
            // the old effect can be taken into account.
            CapitalAccountDBHelper.updateAmount(localBill);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BILL, Event.STATUS_ADD));
            UMUtils.onEvent("create_bill", UMUtils.getIsVIPValue());
        } else {
            markUpdate(localBill);
            CapitalAccountDBHelper.updateAmount(localBill, originBill);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BILL, Event.STATUS_UPDATE));
            UMUtils.onEvent("bill_edit");
        }
        // Remembers the account last used for expense or income in that book. Imports skip this so
        // they do not overwrite the remembered choice.
        if (!isImportBill) {
            if (localBill.getAttribute() == 1) {
                Duck2Utils.INSTANCE.saveExpenseAccount(localBill.getAccountBookId(), localBill.getCapitalAccountId());
            } else if (localBill.getAttribute() == 2) {
                Duck2Utils.INSTANCE.saveIncomeAccount(localBill.getAccountBookId(), localBill.getCapitalAccountId());
            }
        }
        StaticDataManager.Companion.getInstance().dispatchData(Event.FLAG_DISPATCH_BILL, null, false, true);
        UMUtils.onEvent("create_note_word", UMUtils.getWordsCount(!TextUtils.isEmpty(localBill.getRemarks()) ? localBill.getRemarks().length() : 0));
        if (TextUtils.isEmpty(localBill.getLocalParentId())) {
            UMUtils.onEvent("create_bill_type", UMUtils.getBillAttr(localBill.getAttribute()));
        } else {
            // A bill with a parent is reported as interest when BillExtKt.isDebtBill holds, and as
            // a fee otherwise.
            UMUtils.onEvent("create_bill_type", BillExtKt.isDebtBill(localBill) ? "利息" : "手续费");
        }
        if (localBill.getAttribute() == 1) {
        } else if (localBill.getAttribute() == 2) {

        }
    }

    /**
     * 导入账单
     */
    public static void importBill(List<Bill> billList) {
        for (Bill bill : billList) {
            // Each bill's balance effect is applied before insertion, and a single ADD event is
            // posted for the whole batch. The existence check in save is skipped here, so every
            // bill goes straight to markInsert.
            CapitalAccountDBHelper.updateAmount(bill);
            markInsert(bill);
        }
        EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BILL, Event.STATUS_ADD));
    }

    public static void processFeeBill(List<Bill> billList) {
        BillDBHelper2.INSTANCE.processFeeBill(billList);
    }

    public static void markInsert(Bill bill) {
        // Always stamps status ADD and the current user's guid, whatever the incoming bill
        // carries.
        bill.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
        bill.setUserGuid(getUser().getGuid());
        bill.setDataStatus(DataStatus.ADD);
        pureInsert(bill);
    }

    public static void markUpdate(Bill bill) {
        // Only a SYNCED bill becomes UPDATE, so an unsynced ADD bill stays ADD. The stored
        // syncTimestamp overrides the incoming one, and the stored row must exist for this to
        // work.
        Bill originBill = queryById(bill.getLocalId());
        if (originBill.getDataStatus() == DataStatus.SYNCED) {
            bill.setDataStatus(DataStatus.UPDATE);
        }
        bill.setSyncTimestamp(originBill.getSyncTimestamp());
        bill.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
        pureUpdate(bill);
    }

    public static void markDelete(Bill originBill) {
        // Re-loads the bill so the decision uses stored state, and does nothing if the row is
        // gone.
        originBill = queryById(originBill.getLocalId());
        if (originBill == null) {
            return;
        }
        if (originBill.getAttribute() == 3) {
            // Children of an Attribute 3 bill are marked deleted first, recursively through this
            // method.
            List<Bill> childList = queryChildBillsById(originBill.getLocalId());
            for (Bill childBill : childList) {
                markDelete(childBill);
            }
        }
        // 本地新建未同步的直接删除，其余标记为删除
        if (originBill.getDataStatus() != DataStatus.ADD) {
            originBill.setDataStatus(DataStatus.DELETE);
            originBill.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
            App.getBillDao().update(originBill);
        } else {
            pureDelete(originBill);
        }
    }

    public static void pureDelete(Book book) {
        // Removes every bill row of the book regardless of user or DataStatus.
        pureDelete(App.getBillDao().queryBuilder().where(BillDao.Properties.AccountBookId.eq(book.getLocalId())).list());
    }

    public static void pureDelete(List<Bill> billList) {
        for (Bill bill : billList) {
            // Re-loading each bill skips bills already removed, such as children deleted along
            // with their parent earlier in the loop.
            bill = App.getBillDao().load(bill.getLocalId());
            if (bill != null) {
                pureDelete(bill);
            }
        }
    }

    public static void pureDelete(Bill bill) {
        // Enclosures are removed before the row, and CategoryDBHelper.checkToDelete runs after it.
        EnclosureDBHelper.pureDelete(bill);
        App.getBillDao().delete(bill);
        CategoryDBHelper.checkToDelete(bill);
        // Children of an Attribute 3 bill are deleted straight through the DAO, without enclosure
        // or category steps of their own.
        if (bill.getAttribute() == 3) {
            List<Bill> childList = queryChildBillsById(bill.getLocalId());
            for (Bill childBill : childList) {
                App.getBillDao().delete(childBill);
            }
        }
    }

    public static void pureUpdate(Bill bill) {
        // The stored row is read before the update, so the comparison below still sees the old
        // account.
        Bill originBill = queryById(bill.getLocalId());
        App.getBillDao().update(bill);
        // 分类不为空，并且资金账户已被修改
        if (!TextUtils.isEmpty(originBill.getCategoryId()) && !TextUtils.isEmpty(originBill.getCapitalAccountId()) && !TextUtils.isEmpty(bill.getCapitalAccountId()) && !originBill.getCapitalAccountId().equals(bill.getCapitalAccountId())) {
            CategoryDBHelper.checkToDelete(originBill);
        }
    }

    public static void pureInsert(Bill bill) {
        // A raw insert with no stamping, used after markInsert has set the sync fields.
        App.getBillDao().insert(bill);
    }
}
