/*
 * Manages the user's capital (money) accounts in the local greenDAO store: name and quota checks,
 * book- and type-based listing, and keeping each account's amount in step as bills are added,
 * edited or deleted. Every query is scoped by getUserCondition and, except queryCapitalListByUser,
 * skips rows marked DELETE. Writes go through markInsert or markUpdate, which set the DataStatus
 * sync flag, or through pureInsert, pureUpdate or pureDelele, which change only the row. Amount
 * changes and saves post a TYPE_REFRESH_CAPITAL event so listeners can reload.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.util.Pair;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.CapitalAccountDao;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean;
import com.drasatro.duck.data.model.CapitalBindBook;
import com.drasatro.duck.data.model.CapitalType;
import com.drasatro.duck.data.model.RemindAdv;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.feature.dialog.dialogs.AppDialog;
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity;
import com.drasatro.duck.util.CommonKt;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.GsonUtil;
import com.drasatro.duck.util.SPUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.UIKt;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.util.ext.EventBusExtKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.greendao.query.WhereCondition;

public class CapitalAccountDBHelper extends BaseDBHelper {

    private static final String TAG = "CapitalAccountDBHelper";

    /***
     *  判断名称是否存在相同的 exclude it self
     */
    public static boolean existsName(String localId, String name) {
        // Only live accounts of the current user are matched, so a deleted account does not block
        // reuse of its name.
        List<CapitalAccount> sameNameAccounts = App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CapitalAccountDao.Properties.Name.eq(name))
                .list();
        // Two or more matches are a clash whatever localId is given; with one match the name is
        // free only if it belongs to the account being edited, e.g. renaming account "a1" to its
        // own current name returns false.
        if (sameNameAccounts.size() > 1) {
            return true;
        } else if (sameNameAccounts.size() == 1) {
            CapitalAccount account = sameNameAccounts.get(0);
            if (account.getLocalId().equals(localId))
                return false;
            else
                return true;
        } else {
            return false;

        }
    }

    /***
     * true is over , false is not over
     */
    public static boolean isOverCount(SupportActivity activity) {
        // Both branches compare the live account count with the same per-user limit; only the
        // reaction differs: VIP users get an alert dialog, others are sent to the VIP intro
        // screen.
        if (VIPHelper.isVIP()) {
            if (isOverVIPCount()) {
                AppDialog.INSTANCE.showAlertDialog(activity, Gravity.CENTER, "账户数量上限",
                        UIKt.getString(R.string.vip_hint_account_over_count), "好的", true, null);
                return true;
            }
        } else {
            if (isOverLoginCount()) {
                VIPIntroSingleActivity.start(activity, 12, null);
                return true;
            }
        }
        return false;
    }

    /***
     * true is over , false is not over
     */
    public static boolean isOverLoginCount() {
        long count = App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count();
        // Reaching the limit counts as over, e.g. a limit of 5 with 5 live accounts returns true,
        // so no sixth can be added.
        return count >= getUser().getCapitalAccountLimitCount();
    }

    public static boolean isOverVIPCount() {
        return App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count() >= getUser().getCapitalAccountLimitCount();
    }

    /**
     * Every user-scoped query in this helper uses this condition; when logged out it matches rows
     * with an empty UserGuid instead of a user's guid.
     */
    public static WhereCondition getUserCondition() {
        if (UserHelper.getInstance().isLogin())
            return CapitalAccountDao.Properties.UserGuid.eq(UserHelper.getInstance().getUser().getGuid());
        else
            return CapitalAccountDao.Properties.UserGuid.eq("");
    }

    public static List<CapitalAccount> queryAllCapital() {
        return App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CapitalAccountDao.Properties.Sort)
                .list();
    }

    /**
     * Unlike queryAllCapital, rows marked DELETE are included here and no order is applied.
     */
    public static List<CapitalAccount> queryCapitalListByUser() {
        return App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .list();
    }

    public static long queryAllCapitalCount() {
        return App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .orderAsc(CapitalAccountDao.Properties.Sort)
                .count();
    }

    /**
     * @param type   账户类型
     */
    public static List<CapitalAccount> queryByCapitalTypeAndBookId(String bookId, int type) {
        // Accounts are found through the book's bindings rather than a direct query, then filtered
        // to live, visible (isHide 0) accounts of the given type.
        List<CapitalAccount> accountList = new ArrayList<>();
        List<CapitalBindBook> capitalBindBooks = CapitalBindBookDBHelper.queryByBookId(bookId);
        // A set holds the matches so an account bound to the book by more than one record is
        // listed once, as far as CapitalAccount's equals and hashCode treat the loaded objects as
        // equal.
        Set<CapitalAccount> accountSet = new HashSet<>();
        for (CapitalBindBook capitalBindBook : capitalBindBooks) {
            CapitalAccount account = queryById(capitalBindBook.getCapitalAccountId());
            if (account != null && account.getDataStatus() != DataStatus.DELETE) {
                if (account.getType() == type && account.getIsHide() == 0) {
                    accountSet.add(account);
                }
            }
        }
        //添加到List 同时排序
        for (CapitalAccount account : accountSet) {
            accountList.add(account);
        }
        // Sort is a String and is compared as text; values written by markInsert are millisecond
        // timestamps, so ones with the same digit count sort oldest first.
        Collections.sort(accountList, (o1, o2) -> o1.getSort().compareTo(o2.getSort()));
        return accountList;
    }

    /**
     * 根据账本id查询账户
     */
    public static List<CapitalAccount> queryByBookId(String currentBookId) {
        return queryByBookId(currentBookId, false);
    }

    public static List<CapitalAccount> queryByBookId(String currentBookId, boolean exceptDebt) {
        List<CapitalBindBook> capitalBindBooks = CapitalBindBookDBHelper.queryByBookId(currentBookId);
        List<CapitalAccount> capitalList = new ArrayList<>();
        for (CapitalBindBook book : capitalBindBooks) {
            CapitalAccount account = CapitalAccountDBHelper.queryById(book.getCapitalAccountId());
            // The contains check drops accounts bound to the book more than once; a binding whose
            // account row is missing yields null and is skipped.
            if (!capitalList.contains(account) && account != null && account.getDataStatus() != DataStatus.DELETE) {
                if (exceptDebt) {
                    //排除负债
                    if (!CapitalType.isDebt(account.getType())) {
                        capitalList.add(account);
                    }
                } else {
                    capitalList.add(account);
                }
            }
        }
        Collections.sort(capitalList, (o1, o2) -> o1.getSort().compareTo(o2.getSort()));
        return capitalList;
    }

    /**
     * 按照账户类型排序
     */
    public static Pair<List<CapitalAccount>, List<CapitalType>> queryByTypeSort(String currentBookId) {
        return queryByTypeSort(currentBookId, false);
    }

    /**
     * 按照账户类型排序
     */
    public static Pair<List<CapitalAccount>, List<CapitalType>> queryByTypeSort(String currentBookId, boolean excludeDebt) {
        // Returns a flat account list in display order plus one CapitalType per group holding that
        // group's accounts; both are empty when no accounts are found.
        List<CapitalAccount> capitalListSorted = new ArrayList<>();
        List<CapitalType> capitalTypeList = new ArrayList<>();
        List<CapitalAccount> capitalList;
        //查询更新后的账户列表
        if (TextUtils.isEmpty(currentBookId)) {
            // With no book id every live account of the user is listed, debts included, so
            // excludeDebt then trims only the flat list further down.
            capitalList = queryAllCapital();
        } else {
            capitalList = queryByBookId(currentBookId, excludeDebt);
        }
        TLog.e("logcat", "capitalListcapitalList:" + capitalList.size());
        if (capitalList.size() == 0) {
            return new Pair<>(capitalListSorted, capitalTypeList);
        }
        //获取本地账户排序类型
        String spSort = (String) SPUtils.get(App.getContext(), CommonKt.appendGuid("capital_sort"), "");

        TLog.e(TAG, "capital list size:" + capitalList.size() + "\tspSort:" + spSort);

        String capitalSort;
        //如果spSort没有记录过
        if (TextUtils.isEmpty(spSort)) {
            //从用户信息中获取排序
            capitalSort = UserHelper.getInstance().getUser().getCapitalSort();
        } else {
            //如果不为空，截取Sp中的排序
            capitalSort = spSort.split("#")[0];
        }
        //将账户按类型分组
        HashMap<Integer, List<CapitalAccount>> capitalSortedMap = new HashMap<>();
        for (CapitalAccount ca : capitalList) {
            List<CapitalAccount> subCapitalList;
            // All debt types share group key 5, so e.g. two different debt account types end up in
            // one group.
            if (CapitalType.isDebt(ca.getType())) {
                //负债 统一按type = 5排序
                subCapitalList = capitalSortedMap.get(5);
            } else {
                subCapitalList = capitalSortedMap.get(ca.getType());
            }
            if (subCapitalList == null) {
                subCapitalList = new ArrayList<>();
            }
            subCapitalList.add(ca);
            if (CapitalType.isDebt(ca.getType())) {
                capitalSortedMap.put(5, subCapitalList);
            } else {
                capitalSortedMap.put(ca.getType(), subCapitalList);
            }
        }
        //排序记录不可用时按默认顺序分类
        boolean isReset;
        if (TextUtils.isEmpty(capitalSort)) {
            isReset = true;
        } else {
            isReset = false;
        }

        // The stored order is used only if it has at least as many entries as there are groups and
        // the text of every group key appears in it; e.g. "5,1,2" with groups {1,2,5} is kept,
        // while groups {1,3} force a reset because "3" is missing.
        if (!isReset) {
            //判断类型数量是否相符
            isReset = capitalSort.split(",").length < capitalSortedMap.size();
            //判断每个类型是否都在排序中
            if (!isReset) {
                for (int type : capitalSortedMap.keySet()) {
                    if (!capitalSort.contains(String.valueOf(type))) {
                        isReset = true;
                    }
                }
            }
        }
        // On reset, groups come out in HashMap key iteration order, not a saved order.
        if (isReset) {
            //按照capitalType分类
            for (int type : capitalSortedMap.keySet()) {
                CapitalType capitalType = new CapitalType(type);
                capitalType.setCapitalAccounts(capitalSortedMap.get(type));
                capitalTypeList.add(capitalType);
                // With excludeDebt the debt group still gets a CapitalType entry; only its
                // accounts are left out of the flat list.
                if (excludeDebt) {
                    if (type != 5) {
                        capitalListSorted.addAll(capitalSortedMap.get(type));
                    }
                } else {
                    List<CapitalAccount> accounts = capitalSortedMap.get(type);
                    TLog.e(TAG, "accountsaccounts：" + accounts.size());
                    capitalListSorted.addAll(accounts);
                }

            }

        } else {
            // Types listed in the stored order that have no accounts are skipped, so the type list
            // holds only non-empty groups.
            for (String sort : capitalSort.split(",")) {
                int type = Integer.parseInt(sort);
                List<CapitalAccount> value = capitalSortedMap.get(type);
                if (value != null && value.size() > 0) {
                    TLog.e(TAG, "accountsaccounts：" + value.size());

                    CapitalType capitalType = new CapitalType(type);
                    capitalType.setCapitalAccounts(value);
                    capitalTypeList.add(capitalType);
                    if (excludeDebt) {
                        if (type != 5) {
                            capitalListSorted.addAll(value);
                        }
                    } else {
                        capitalListSorted.addAll(value);
                    }
                }

            }
        }

        return new Pair<>(capitalListSorted, capitalTypeList);

    }

    public static CapitalAccount queryById(final String id) {
        // Loads by primary key (localId); greenDAO returns null when no row has that key, and rows
        // marked DELETE are returned too.
        return App.getCapitalAccountDao().load(id);
    }

    /**
     * Unlike queryById, an empty id, a missing row or a DELETE-marked row all give null.
     */
    public static CapitalAccount queryByIdFilterDelete(String id) {
        if (TextUtils.isEmpty(id)) return null;
        CapitalAccount byId = queryById(id);
        if (byId == null || byId.getDataStatus() == DataStatus.DELETE) return null;
        return byId;
    }

    /**
     * Applies a newly recorded bill to balances: a transfer of 50 from A (200) to B (10) leaves A
     * at 150 and B at 60; an expense subtracts from its account, an income adds, and a bill with
     * no account id changes nothing.
     */
    public static void updateAmount(final Bill bill) {
        // 1: 支出, 2: 收入, 其余为转账
        if (bill.getAttribute() != 1 && bill.getAttribute() != 2) {
            CapitalAccount capitalFrom = queryById(bill.getTransferFrom());
            capitalFrom.setAmount(DoubleUtils.sub(capitalFrom.getAmount(), bill.getAmount()));
            // pureUpdate writes the new amount without touching DataStatus or posting a refresh
            // event.
            pureUpdate(capitalFrom);

            CapitalAccount capitalTo = queryById(bill.getTransferTo());
            capitalTo.setAmount(DoubleUtils.add(capitalTo.getAmount(), bill.getAmount()));
            pureUpdate(capitalTo);
        } else {
            if (!TextUtils.isEmpty(bill.getCapitalAccountId())) {
                CapitalAccount capitalAccount = queryById(bill.getCapitalAccountId());
                if (bill.getAttribute() == 1) {
                    capitalAccount.setAmount(DoubleUtils.sub(capitalAccount.getAmount(), bill.getAmount()));
                } else {
                    capitalAccount.setAmount(DoubleUtils.add(capitalAccount.getAmount(), bill.getAmount()));
                }
                pureUpdate(capitalAccount);
            }
        }


    }

    /**
     * Applies an edit by working out the balance difference between oldBill and bill instead of
     * reversing and re-applying everything, except when the bill switches between transfer and
     * expense/income.
     */
    public static void updateAmount(Bill bill, Bill oldBill) {
        boolean isTransfer = bill.getAttribute() != 1 && bill.getAttribute() != 2;
        boolean wasTransfer = oldBill.getAttribute() != 1 && oldBill.getAttribute() != 2;
        if (isTransfer != wasTransfer) {
            // The kind changed between transfer and expense or income, so the old effect is
            // reversed and the new one applied in full.
            updateAmountByDelete(oldBill, false);
            updateAmount(bill);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CAPITAL, Event.STATUS_UPDATE));
            return;
        }
        // Both bills are of the same kind here, so the new bill's attribute picks this branch.
        if (bill.getAttribute() != 1 && bill.getAttribute() != 2) {
            CapitalAccount capitalFrom = queryById(bill.getTransferFrom());
            CapitalAccount oldCapitalFrom = queryById(oldBill.getTransferFrom());
            // When the source account changed, the old source is refunded the old amount and the
            // new source is charged the new amount.
            if (oldCapitalFrom != null && !oldCapitalFrom.equals(capitalFrom)) {
                oldCapitalFrom.setAmount(DoubleUtils.add(oldCapitalFrom.getAmount(), oldBill.getAmount()));
                pureUpdate(oldCapitalFrom);
                capitalFrom.setAmount(DoubleUtils.sub(capitalFrom.getAmount(), bill.getAmount()));
                pureUpdate(capitalFrom);
            } else {
                //账户未变化
                //判断金额变化
                if (bill.getAmount() != oldBill.getAmount() && oldCapitalFrom != null) {
                    // Same source account: it is credited old minus new, e.g. a transfer cut from
                    // 100 to 80 returns 20 to the source.
                    oldCapitalFrom.setAmount(DoubleUtils.add(oldCapitalFrom.getAmount(), DoubleUtils.sub(oldBill.getAmount(), bill.getAmount())));
                    pureUpdate(oldCapitalFrom);
                }
            }
            CapitalAccount oldCapitalTo = queryById(oldBill.getTransferTo());
            CapitalAccount capitalTo = queryById(bill.getTransferTo());
            // When the target changed, the old target loses the old amount and the new target
            // gains the new amount.
            if (oldCapitalTo != null && !oldCapitalTo.equals(capitalTo)) {
                oldCapitalTo.setAmount(DoubleUtils.sub(oldCapitalTo.getAmount(), oldBill.getAmount()));
                pureUpdate(oldCapitalTo);
                capitalTo.setAmount(DoubleUtils.add(capitalTo.getAmount(), bill.getAmount()));
                pureUpdate(capitalTo);
            } else {
                //账户未变化
                //判断金额变化
                if (bill.getAmount() != oldBill.getAmount() && oldCapitalTo != null) {
                    // Same target account: it gains new minus old, e.g. raising a transfer from
                    // 100 to 120 adds 20 to the target.
                    oldCapitalTo.setAmount(DoubleUtils.add(oldCapitalTo.getAmount(), DoubleUtils.sub(bill.getAmount(), oldBill.getAmount())));
                    pureUpdate(oldCapitalTo);
                }
            }

        } else {
            // In the expense/income branch the four cases below cover the account id being added,
            // removed, changed or kept; if both ids are empty no balance changes.
            if (TextUtils.isEmpty(oldBill.getCapitalAccountId()) && !TextUtils.isEmpty(bill.getCapitalAccountId())) {
                //原账号id为空，新账号id不为空
                CapitalAccount capitalAccount = queryById(bill.getCapitalAccountId());
                if (capitalAccount != null) {
                    if (bill.getAttribute() == 1) {
                        capitalAccount.setAmount(DoubleUtils.sub(capitalAccount.getAmount(), bill.getAmount()));
                    } else {
                        capitalAccount.setAmount(DoubleUtils.add(capitalAccount.getAmount(), bill.getAmount()));
                    }
                    pureUpdate(capitalAccount);
                }
            } else if (!TextUtils.isEmpty(oldBill.getCapitalAccountId()) && TextUtils.isEmpty(bill.getCapitalAccountId())) {
                //原账号id不为空，新账号id为空
                CapitalAccount capitalAccount = queryById(oldBill.getCapitalAccountId());
                if (capitalAccount != null) {
                    // The old bill's own attribute decides the reversal here: an expense is
                    // refunded and an income taken back.
                    if (oldBill.getAttribute() == 1) {
                        capitalAccount.setAmount(DoubleUtils.add(capitalAccount.getAmount(), oldBill.getAmount()));
                    } else {
                        capitalAccount.setAmount(DoubleUtils.sub(capitalAccount.getAmount(), oldBill.getAmount()));
                    }
                    pureUpdate(capitalAccount);
                }
            } else if (!TextUtils.isEmpty(oldBill.getCapitalAccountId()) && !TextUtils.isEmpty(bill.getCapitalAccountId()) && !oldBill.getCapitalAccountId().equals(bill.getCapitalAccountId())) {
                //原账号不同新账号
                CapitalAccount oldCapital = queryById(oldBill.getCapitalAccountId());
                if (oldCapital != null) {
                    //原账户 恢复原金额
                    if (oldBill.getAttribute() == 1) {
                        oldCapital.setAmount(DoubleUtils.add(oldCapital.getAmount(), oldBill.getAmount()));
                    } else {
                        oldCapital.setAmount(DoubleUtils.sub(oldCapital.getAmount(), oldBill.getAmount()));
                    }
                    pureUpdate(oldCapital);
                }
                //新账户
                CapitalAccount newCapital = queryById(bill.getCapitalAccountId());
                if (newCapital != null) {
                    if (bill.getAttribute() == 1) {
                        newCapital.setAmount(DoubleUtils.sub(newCapital.getAmount(), bill.getAmount()));
                    } else {
                        newCapital.setAmount(DoubleUtils.add(newCapital.getAmount(), bill.getAmount()));
                    }
                    pureUpdate(newCapital);
                }

            } else if (!TextUtils.isEmpty(oldBill.getCapitalAccountId()) && !TextUtils.isEmpty(bill.getCapitalAccountId()) && bill.getCapitalAccountId().equals(oldBill.getCapitalAccountId())) {

                //账户未变化

                if (bill.getAttribute() == oldBill.getAttribute()) {
                    if (bill.getAmount() != oldBill.getAmount()) {
                        //收支类型相同，金额变化
                        if (bill.getAttribute() == 1) {
                            CapitalAccount updateCapital = queryById(bill.getCapitalAccountId());
                            updateCapital.setAmount(DoubleUtils.add(updateCapital.getAmount(), DoubleUtils.sub(oldBill.getAmount(), bill.getAmount())));
                            pureUpdate(updateCapital);
                        } else {
                            CapitalAccount updateCapital = queryById(bill.getCapitalAccountId());
                            updateCapital.setAmount(DoubleUtils.add(updateCapital.getAmount(), DoubleUtils.sub(bill.getAmount(), oldBill.getAmount())));
                            pureUpdate(updateCapital);
                        }
                    }
                } else {
                    // Same account but the attribute flipped: both the old and new amounts move
                    // the balance the same way; e.g. income 30 changed to expense 20 subtracts 50,
                    // removing the 30 income and charging the 20 expense.
                    if (bill.getAttribute() == 1) {
                        CapitalAccount updateCapital = queryById(bill.getCapitalAccountId());
                        updateCapital.setAmount(DoubleUtils.add(updateCapital.getAmount(), DoubleUtils.add(bill.getAmount(), oldBill.getAmount()) * -1));
                        pureUpdate(updateCapital);
                    } else {
                        CapitalAccount updateCapital = queryById(bill.getCapitalAccountId());
                        updateCapital.setAmount(DoubleUtils.add(updateCapital.getAmount(), DoubleUtils.add(bill.getAmount(), oldBill.getAmount())));
                        pureUpdate(updateCapital);
                    }
                }

            }
        }

        EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CAPITAL, Event.STATUS_UPDATE));

    }

    /**
     * 更新账目 用于删除
     */
    public static void updateAmountByDelete(final Bill bill) {
        updateAmountByDelete(bill, true);
    }

    /**
     * Reverses what updateAmount applied; missing accounts are skipped, and attributes other than
     * 1, 2 and 3 change no balance.
     */
    public static void updateAmountByDelete(final Bill bill, boolean isNotify) {
        switch (bill.getAttribute()) {
            case 3:
                CapitalAccount capitalTo = queryById(bill.getTransferTo());
                CapitalAccount capitalFrom = queryById(bill.getTransferFrom());
                if (capitalTo != null) {
                    // Undoing a transfer takes the amount back from the target and returns it to
                    // the source.
                    capitalTo.setAmount(DoubleUtils.sub(capitalTo.getAmount(), bill.getAmount()));
                    pureUpdate(capitalTo);
                }
                if (capitalFrom != null) {
                    capitalFrom.setAmount(DoubleUtils.add(capitalFrom.getAmount(), bill.getAmount()));
                    pureUpdate(capitalFrom);
                }
                break;
            case 1:
            case 2:
                CapitalAccount capital = queryById(bill.getCapitalAccountId());
                if (capital != null) {
                    if (bill.getAttribute() == 1) {
                        // Deleting an expense refunds its account; deleting an income takes the
                        // amount back.
                        capital.setAmount(DoubleUtils.add(capital.getAmount(), bill.getAmount()));
                        pureUpdate(capital);
                    } else {
                        capital.setAmount(DoubleUtils.sub(capital.getAmount(), bill.getAmount()));
                        pureUpdate(capital);
                    }
                }
                break;
        }

        if (isNotify) {
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CAPITAL, Event.STATUS_UPDATE));
        }

    }

    /**
     * 保存资金
     */
    public static void save(final CapitalAccount capital, boolean updateBalance) {
        // Saves as a non-sync call by passing isFromSync false.
        save(capital, false, updateBalance);
    }

    public static void save(final CapitalAccount capital, boolean isFromSync, boolean updateBalance) {
        // Whether a row with this localId already exists decides between insert and update.
        CapitalAccount account = queryById(capital.getLocalId());
        TLog.e(TAG, "save accountAmount:" + capital.getAmount());
        if (account == null) {
            markInsert(capital);
            //增加新账户
            if (!updateBalance) {
                CapitalAmountUpdateRecordBean recordBean = new CapitalAmountUpdateRecordBean();
                recordBean.setAmount(capital.getAmount());
                recordBean.setType(1);
                recordBean.setCapitalAccountId(capital.getLocalId());
                CapitalAmountUpdateRecordBeanDBHelper.insert(recordBean);
            }
            // The ADD event carries the saved account, then analytics events report the new
            // account total, the account type and the remark length (0 when empty).
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CAPITAL, Event.STATUS_ADD, 0, capital));
            UMUtils.onEvent("assets_count", String.valueOf(queryAllCapital().size()));
            UMUtils.onEvent("assets_create_type", UMUtils.getCapitalType(capital));
            UMUtils.onEvent("assets_create_comment_count", String.valueOf(TextUtils.isEmpty(capital.getRemarks()) ? 0 : capital.getRemarks().length()));
        } else {
            TLog.e(TAG, "local amount:" + account.getTheoryAmount());
            if (!updateBalance) {
                // A type 2 record logs the manual correction against the stored theory amount,
                // e.g. a stored theory amount of 500 edited to 650 records a diff of 150.
                if (capital.getAmount() != account.getTheoryAmount()) {
                    double diff = DoubleUtils.sub(capital.getAmount(), account.getTheoryAmount());
                    int type = 2;
                    CapitalAmountUpdateRecordBean recordBean = new CapitalAmountUpdateRecordBean();
                    recordBean.setAmount(diff);
                    recordBean.setType(type);
                    recordBean.setCapitalAccountId(capital.getLocalId());
                    CapitalAmountUpdateRecordBeanDBHelper.insert(recordBean);

                }
            }
            markUpdate(capital);
            EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CAPITAL, Event.STATUS_UPDATE));
        }
    }

    /**
     * The reminder is set on debt info if present, otherwise on credit info, and the chosen object
     * is serialised back into creditJson; the caller's object, not the stored row, is written.
     */
    public static void updateRemind(CapitalAccount account, RemindAdv remindAdv) {
        CapitalAccount queryAccount = queryById(account.getLocalId());
        if (queryAccount != null) {
            if (account.getDebt() != null) {
                account.getDebt().setRemind(remindAdv);
                account.setCreditJson(GsonUtil.INSTANCE.toJson(account.getDebt()));
            } else if (account.getCredit() != null) {
                account.getCredit().setRemind(remindAdv);
                account.setCreditJson(GsonUtil.INSTANCE.toJson(account.getCredit()));
            }
            // A row still marked ADD has never been synced, so it is written as is and stays ADD;
            // other rows go through markUpdate.
            if (queryAccount.getDataStatus() == DataStatus.ADD) {
                pureUpdate(account);
            } else
                markUpdate(account);
        }
    }


    public static void delete(final CapitalAccount capital) {
        CapitalAccount account = queryById(capital.getLocalId());
        TLog.e(TAG, "account：" + account.getDataStatus());
        // A row still marked ADD is removed outright with everything tied to it; any other row is
        // kept and marked DELETE, which the queries here filter out, and its book bindings are
        // marked deleted too.
        if (account.getDataStatus() == DataStatus.ADD) {
            pureDelele(account);
        } else {
            account.setDataStatus(DataStatus.DELETE);
            pureUpdate(account);
            CapitalBindBookDBHelper.markDelete(account);

        }
        // The account count event is sent after the change, so it reflects the new total.
        UMUtils.onEvent("assets_count", String.valueOf(queryAllCapital().size()));
        EventBusExtKt.post(new Event(Event.TYPE_REFRESH_CAPITAL, Event.STATUS_DELETE));
    }

    /**
     * 标定更新的账户信息
     */
    private static void markUpdate(CapitalAccount capital) {
        // The stored row is read first so its sync timestamp is carried over rather than taken
        // from the caller's object.
        CapitalAccount account = queryById(capital.getLocalId());
        // Only SYNCED rows move to UPDATE; rows marked ADD or UPDATE keep their status.
        if (account.getDataStatus() == DataStatus.SYNCED)
            capital.setDataStatus(DataStatus.UPDATE);
        capital.setSyncTimestamp(account.getSyncTimestamp());
        capital.setUpdateDate(TimeZoneUtils.getCurrentUTCTime());
        pureUpdate(capital);
    }

    /**
     * 标定新增的账户
     */
    public static void markInsert(CapitalAccount capital) {
        // One UTC timestamp is used for both create and update dates so they match on a new row.
        String utcTime = TimeZoneUtils.getCurrentUTCTime();
        capital.setUpdateDate(utcTime);
        capital.setCreateDate(utcTime);
        capital.setUserGuid(getUser().getGuid());
        capital.setDataStatus(DataStatus.ADD);
        // Sort is the current time in milliseconds as text, so a new account sorts after existing
        // ones when the values have the same digit count.
        capital.setSort(String.valueOf(System.currentTimeMillis()));
        pureInsert(capital);
    }

    /**
     * 完全删除账户信息
     */
    public static void pureDelele(CapitalAccount capitalAccount) {
        // After the row is removed, the account's book bindings, the bills that use it, the
        // categories of those bills and its amount update records are each passed on to their
        // helpers for deletion.
        App.getCapitalAccountDao().delete(capitalAccount);
        CapitalBindBookDBHelper.checkToDelete(capitalAccount);
        //获取所有使用该账户的账目
        List<Bill> bills = BillDBHelper.queryAllUseBillByCapital(capitalAccount.getLocalId());
        BillDBHelper.checkToDelete(bills);
        for (Bill bill : bills) {
            CategoryDBHelper.checkToDelete(bill);
        }
        CapitalAmountUpdateRecordBeanDBHelper.pureDelete(capitalAccount);
    }

    /**
     * 增加账户信息
     */
    public static void pureInsert(CapitalAccount capital) {
        App.getCapitalAccountDao().insert(capital);
    }


    /**
     * 更新账户信息
     */
    public static void pureUpdate(CapitalAccount capital) {
        TLog.e(TAG, "pureUpdate:" + capital.getAmount());
        App.getCapitalAccountDao().update(capital);
    }

    /**
     * True when there is no usable account: empty id, missing row or a row marked DELETE.
     */
    public static boolean isEmpty(String capitalAccountId) {
        if (TextUtils.isEmpty(capitalAccountId)) return true;
        CapitalAccount account = queryById(capitalAccountId);
        if (account == null || account.getDataStatus() == DataStatus.DELETE) {
            return true;
        }
        return false;
    }

    /**
     * 账目关联的账户是否都不是本地未同步状态
     */
    public static boolean uploaded(Bill bill) {
        //收支 只考虑对应账户
        if (!TextUtils.isEmpty(bill.getCapitalAccountId())) {
            // A bill counts as not uploaded if any account it refers to is still marked ADD; an
            // account id with no row does not block it.
            CapitalAccount account = queryById(bill.getCapitalAccountId());
            if (account != null && account.getDataStatus() == DataStatus.ADD)
                return false;
        }
        if (!TextUtils.isEmpty(bill.getTransferFrom())) {
            CapitalAccount account = queryById(bill.getTransferFrom());
            if (account != null && account.getDataStatus() == DataStatus.ADD)
                return false;
        }
        // The target check is last, so its result is returned directly.
        if (!TextUtils.isEmpty(bill.getTransferTo())) {
            CapitalAccount account = queryById(bill.getTransferTo());
            //只有本地未同步的才算未上传的
            return account == null || account.getDataStatus() != DataStatus.ADD;
        }
        return true;
    }


    public static List<CapitalAccount> queryHasRepayDayList() {
        // Lists live accounts whose creditJson is not the exact all-empty literal below and
        // mentions repaymentDay or repayDate; whereOr adds that OR as one more condition ANDed
        // with the others.
        return App.getCapitalAccountDao().queryBuilder()
                .where(getUserCondition())
                .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(CapitalAccountDao.Properties.CreditJson.notEq("{\"billingDay\":\"\",\"isIssue\":\"0\",\"repaymentDay\":\"\"}"))
                .whereOr(CapitalAccountDao.Properties.CreditJson.like("%repaymentDay%"), CapitalAccountDao.Properties.CreditJson.like("%repayDate%"))
                .list();
    }
}
