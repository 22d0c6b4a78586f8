/*
 * Manages the rows that bind capital accounts to account books, with soft-delete state. A link
 * created locally carries ADD and is removed outright when unbound; a link in any other status is
 * flagged DELETE and kept in the table, and is set back to SYNCED if it is bound again. The two
 * reBind methods make the stored links for one account, or for one book, match a given list. sync
 * merges a link received from the network into a matching local link, and checkToDelete marks the
 * links whose account or book no longer exists locally. Most queries go through getUserCondition,
 * but isBound, queryById and checkToDelete(Book) do not filter by user.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.App;
import com.drasatro.duck.common.Common;
import com.drasatro.duck.data.enums.DataStatus;
import com.drasatro.duck.data.greendao.CapitalBindBookDao;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.CapitalBindBook;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeZoneUtils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class CapitalBindBookDBHelper extends BaseDBHelper {


    /**
     * Counts links with both ids that are not flagged DELETE, for any user.
     */
    public static boolean isBound(String bookId, String capitalAccountId) {
        long count = App.getCapitalBindBookDao().queryBuilder().where(CapitalBindBookDao.Properties.AccountbookId.eq(bookId))
                .where(CapitalBindBookDao.Properties.CapitalAccountId.eq(capitalAccountId))
                .where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .count();
        return count > 0;
    }

    public static WhereCondition getUserCondition() {
        return CapitalBindBookDao.Properties.UserGuid.eq(getUser().getGuid());
    }

    /**
     * 对应着的 capitalBindBook 不存在就要添加对应，存在就要覆盖，不匹配对应的就要删除
     */
    public static void reBind(String capitalAccountId, List<Book> bookList) {

        // Reads links in every status, including DELETE, so a link flagged deleted earlier is
        // revived below instead of getting a duplicate insert.
        List<CapitalBindBook> capitalBindBookList = queryByAccountIdNoFilterDelete(capitalAccountId);

        // First pass: each stored link whose book is missing from bookList and is not already
        // DELETE goes to markDelete, which removes ADD rows and flags the rest.
        for (CapitalBindBook capitalBindBook : capitalBindBookList) {
            boolean isExist = false;

            for (Book book : bookList) {
                if (book.getLocalId().equals(capitalBindBook.getAccountbookId())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist && capitalBindBook.getDataStatus() != DataStatus.DELETE) {
                markDelete(capitalBindBook);
            }
        }

        // Second pass: books with a stored link revive it if it is DELETE, and books without one
        // get a new ADD link. Example: stored A(SYNCED) and B(DELETE) with list [B, C] leave A
        // DELETE, B SYNCED and a new C(ADD).
        for (Book book : bookList) {
            boolean isExist = false;

            for (CapitalBindBook capitalBindBook : capitalBindBookList) {
                if (book.getLocalId().equals(capitalBindBook.getAccountbookId())) {
                    isExist = true;
                    if (capitalBindBook.getDataStatus() == DataStatus.DELETE) {
                        capitalBindBook.setDataStatus(DataStatus.SYNCED);
                        pureUpdate(capitalBindBook);
                    }
                    break;
                }
            }
            if (!isExist) {
                insert(book.getLocalId(), capitalAccountId);
            }
        }
    }

    /**
     * Mirrors the account-based reBind for a single book and a list of accounts, with the same two
     * passes and revive rules.
     */
    public static void reBind(List<CapitalAccount> capitalAccountList, String accountbookId) {

        List<CapitalBindBook> capitalBindBookList = queryByBookIdNoFilterDelete(accountbookId);

        for (CapitalBindBook capitalBindBook : capitalBindBookList) {
            boolean isExist = false;

            for (CapitalAccount capitalAccount : capitalAccountList) {
                if (capitalAccount.getLocalId().equals(capitalBindBook.getCapitalAccountId())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist && capitalBindBook.getDataStatus() != DataStatus.DELETE) {
                markDelete(capitalBindBook);
            }
        }

        for (CapitalAccount capitalAccount : capitalAccountList) {
            boolean exist = false;

            for (CapitalBindBook capitalBindBook : capitalBindBookList) {
                if (capitalAccount.getLocalId().equals(capitalBindBook.getCapitalAccountId())) {
                    exist = true;
                    if (capitalBindBook.getDataStatus() == DataStatus.DELETE) {
                        capitalBindBook.setDataStatus(DataStatus.SYNCED);
                        pureUpdate(capitalBindBook);
                    }
                    break;
                }
            }

            if (!exist) {
                insert(accountbookId, capitalAccount.getLocalId());
            }
        }

    }

    public static void sync(CapitalBindBook capitalBindBook) {
        // Only local links that are not DELETE count as a match, so a local link flagged DELETE
        // leads to an insert of the incoming link.
        List<CapitalBindBook> list = queryByAccountIdAndBookId(capitalBindBook.getAccountbookId(), capitalBindBook.getCapitalAccountId());
        /*
         * 本地不存在相关关联，则插入网络
         * */
        if (list == null || list.size() == 0) {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>本地不存在相关关联，则插入网络");
            // Stored as received, with the caller's localId, status and timestamp.
            pureInsert(capitalBindBook);
        }
        else {
        /*
         * 本地存在相关关联，localId覆盖且状态改为同步
         * */
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>本地存在相关关联，localId覆盖且状态改为同步");
            // Only the first match is updated. It takes the incoming localId, the incoming sync
            // timestamp and the SYNCED status, and its other fields stay as stored locally.
            CapitalBindBook localCapitalBindBook = list.get(0);
            localCapitalBindBook.setLocalId(capitalBindBook.getLocalId());
            localCapitalBindBook.setDataStatus(DataStatus.SYNCED);
            localCapitalBindBook.setSyncTimestamp(capitalBindBook.getSyncTimestamp());
            pureUpdate(localCapitalBindBook);
        }
    }


    /**
     * Includes DELETE rows; the account-based reBind relies on this to find links it can revive.
     */
    public static List<CapitalBindBook> queryByAccountIdNoFilterDelete(String capitalAccountId) {
        List<CapitalBindBook> capitalBindBookList = App.getCapitalBindBookDao()
                .queryBuilder()
                .where(getUserCondition())
                .where(CapitalBindBookDao.Properties.CapitalAccountId.eq(capitalAccountId))
                .list();
        return capitalBindBookList;
    }

    /**
     * Includes DELETE rows, as the book-based reBind needs.
     */
    public static List<CapitalBindBook> queryByBookIdNoFilterDelete(String accountbookId) {
        List<CapitalBindBook> capitalBindBookList = App.getCapitalBindBookDao()
                .queryBuilder()
                .where(getUserCondition())
                .where(CapitalBindBookDao.Properties.AccountbookId.eq(accountbookId))
                .list();
        return capitalBindBookList;
    }

    /**
     * Live links only: DELETE rows are left out.
     */
    public static List<CapitalBindBook> queryByAccountId(String capitalAccountId) {
        List<CapitalBindBook> capitalBindBookList = App.getCapitalBindBookDao()
                .queryBuilder()
                .where(getUserCondition())
                .where(CapitalBindBookDao.Properties.CapitalAccountId.eq(capitalAccountId))
                .where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list();
        return capitalBindBookList;
    }

    /**
     * Live links only, for one book, within the current user.
     */
    public static List<CapitalBindBook> queryByBookId(String bookId) {
        List<CapitalBindBook> capitalBindBookList = App.getCapitalBindBookDao()
                .queryBuilder()
                .where(getUserCondition())
                .where(CapitalBindBookDao.Properties.AccountbookId.eq(bookId))
                .where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list();
        return capitalBindBookList;
    }

    /**
     * Takes the book id first; the filters match the current user, both ids, and any status other
     * than DELETE.
     */
    public static List<CapitalBindBook> queryByAccountIdAndBookId(String accountbookId, String capitalAccountId) {
        List<CapitalBindBook> capitalBindBookList = App.getCapitalBindBookDao()
                .queryBuilder()
                .where(getUserCondition())
                .where(CapitalBindBookDao.Properties.AccountbookId.eq(accountbookId))
                .where(CapitalBindBookDao.Properties.CapitalAccountId.eq(capitalAccountId))
                .where(CapitalBindBookDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list();
        return capitalBindBookList;
    }

    /**
     * Every status for the current user, including DELETE rows.
     */
    public static List<CapitalBindBook> queryAll() {
        List<CapitalBindBook> capitalBindBookList = App.getCapitalBindBookDao()
                .queryBuilder()
                .where(getUserCondition())
                .list();
        return capitalBindBookList;
    }

    /**
     * Primary key load with no user or status filter.
     */
    public static CapitalBindBook queryById(String id) {
        return App.getCapitalBindBookDao().load(id);
    }

    /**
     * Goes through the account's live links only, so links already flagged DELETE are left alone.
     */
    public static void markDelete(CapitalAccount capitalAccount) {
        List<CapitalBindBook> list = queryByAccountId(capitalAccount.getLocalId());
        for (CapitalBindBook bind : list) {
            markDelete(bind);
        }
    }

    public static void markDelete(CapitalBindBook capitalBindBook) {
        // 仅本地新增的直接删除，否则标记为删除状态
        if (capitalBindBook.getDataStatus() == DataStatus.ADD) {
            pureDelete(capitalBindBook);
        }
        else {
            capitalBindBook.setDataStatus(DataStatus.DELETE);
            pureUpdate(capitalBindBook);
        }
    }

    public static void pureDelete(List<CapitalBindBook> data) {
        App.getCapitalBindBookDao().deleteInTx(data);
    }

    public static void pureDelete(CapitalBindBook data) {
        App.getCapitalBindBookDao().delete(data);
    }

    public static void pureUpdate(CapitalBindBook data) {
        App.getCapitalBindBookDao().update(data);
    }

    /**
     * Takes the book id first. The new link gets a fresh uuid, the current UTC time, the user guid
     * and ADD, so unbinding it before any sync removes the row outright.
     */
    public static void insert(String bookId, String capitalAccountId) {
        CapitalBindBook data = new CapitalBindBook();
        data.setUserGuid(getUser().getGuid());
        data.setCreateDate(TimeZoneUtils.getCurrentUTCTime());
        data.setLocalId(Common.uuid());
        data.setCapitalAccountId(capitalAccountId);
        data.setAccountbookId(bookId);
        data.setDataStatus(DataStatus.ADD);
        pureInsert(data);
    }

    public static void pureInsert(CapitalBindBook data) {
        App.getCapitalBindBookDao().insert(data);
    }

    /**
     * Acts only when the account is no longer stored locally. It then passes every link of that id
     * for the current user, in any status, to markDelete, which also rewrites DELETE on rows
     * already flagged.
     */
    public static void checkToDelete(CapitalAccount account) {

        CapitalAccount localCapitalAccount = CapitalAccountDBHelper.queryById(account.getLocalId());

        if (localCapitalAccount == null) {
            List<CapitalBindBook> capitalBindBooks = App.getCapitalBindBookDao().queryBuilder()
                    .where(getUserCondition())
                    .where(CapitalBindBookDao.Properties.CapitalAccountId.eq(account.getLocalId()))
                    .list();

            TLog.e("Sync",  "<font color=\"#FFFFFF\">╟──────</font>标记删除该账户对应的关联 [" + capitalBindBooks.size() + "] 个");

            for (CapitalBindBook b : capitalBindBooks) {
                CapitalBindBookDBHelper.markDelete(b);
            }
        }
    }

    /**
     * Same check for a book, except that the link query has no user filter, so links of any user
     * for this book id are marked.
     */
    public static void checkToDelete(Book book) {
        Book storedBook = BookDBHelper.queryById(book.getLocalId());

        if (storedBook == null) {
            List<CapitalBindBook> capitalBindBooks = App.getCapitalBindBookDao().queryBuilder()
                    .where(CapitalBindBookDao.Properties.AccountbookId.eq(book.getLocalId()))
                    .list();

            TLog.e("Sync",  "<font color=\"#FFFFFF\">╟──────</font>标记删除该账本对应的关联 [" + capitalBindBooks.size() + "] 个");

            for (CapitalBindBook b : capitalBindBooks) {
                CapitalBindBookDBHelper.markDelete(b);
            }
        }
    }
}
