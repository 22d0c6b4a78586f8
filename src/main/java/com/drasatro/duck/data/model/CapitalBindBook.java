/*
 * Binds one account book to one capital account for a user, with a local id, server and local
 * creation dates, sync timestamps and a data status. equals treats two bindings as the same when
 * their local ids match or when they join the same book to the same account. Under that rule, two
 * separately created rows linking the same pair compare equal. getDebugData supplies the developer
 * debug table with every binding from CapitalBindBookDBHelper.queryAll.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.CapitalBindBookDBHelper;

import java.util.List;

@DebugTable(titleName = "关联")
public class CapitalBindBook extends VersionParams implements IDebugMethod<CapitalBindBook> {

    @DebugCell(name = "ID", maxLength = 6, order = 1)
    private String localId;
    private String userGuid;
    @DebugCell(name = "账本ID", maxLength = 6, order = 2)
    private String accountbookId;
    @DebugCell(name = "账户ID", maxLength = 6, order = 3)
    private String capitalAccountId;
    private String serverCreateDate;
    private String createDate;
    @DebugCell(name = "时间戳", maxLength = 6, order = 3)
    private String syncTimestamp;
    /**
     * Neither constructor sets this; it is only set through setCapitalBookTimestamp and is null
     * until then.
     */
    private String capitalBookTimestamp;

    @DebugCell(name = "数据状态", order = 4)
    private int dataStatus;

    /**
     * Sets every field except capitalBookTimestamp, which stays null.
     */
    public CapitalBindBook(String localId, String userGuid, String accountbookId, String capitalAccountId, String serverCreateDate, String createDate, String syncTimestamp, int dataStatus) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.accountbookId = accountbookId;
        this.capitalAccountId = capitalAccountId;
        this.serverCreateDate = serverCreateDate;
        this.createDate = createDate;
        this.syncTimestamp = syncTimestamp;
        this.dataStatus = dataStatus;
    }

    public CapitalBindBook() {
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getAccountbookId() {
        return accountbookId;
    }

    public void setAccountbookId(String accountbookId) {
        this.accountbookId = accountbookId;
    }

    public String getCapitalAccountId() {
        return capitalAccountId;
    }

    public void setCapitalAccountId(String capitalAccountId) {
        this.capitalAccountId = capitalAccountId;
    }

    public String getServerCreateDate() {
        return serverCreateDate;
    }

    public void setServerCreateDate(String serverCreateDate) {
        this.serverCreateDate = serverCreateDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getCapitalBookTimestamp() {
        return capitalBookTimestamp;
    }

    public void setCapitalBookTimestamp(String capitalBookTimestamp) {
        this.capitalBookTimestamp = capitalBookTimestamp;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    /**
     * This.localId must be non-null. When the local ids differ, item's accountbookId must be
     * non-null, and if that matches, item's capitalAccountId too, or a NullPointerException is
     * thrown. Example: local ids "a" and "b" that both link book "k1" to account "c1" are equal
     * through the second clause, and equal local ids make two rows equal even with different
     * books.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CapitalBindBook) {
            CapitalBindBook item = (CapitalBindBook) obj;
            return this.localId.equals(item.getLocalId())
                    || (item.accountbookId.equals(this.accountbookId)
                    && item.capitalAccountId.equals(this.capitalAccountId));
        }
        // Any other type is unequal, and so is null, because instanceof is false for null.
        return false;
    }

    /**
     * Returns all stored bindings regardless of this instance's fields.
     */
    @Override
    public List<CapitalBindBook> getDebugData() {
        return CapitalBindBookDBHelper.queryAll();
    }

    @Override
    public void updateData(CapitalBindBook item) {

    }
}
