/*
 * Describes one change to a capital account's balance: the signed difference, the account it
 * applies to, whether it is the initial value or a later modification, creation and sync times,
 * and a data status. Fields marked with @DebugCell become columns of the developer debug table
 * named by @DebugTable. getDebugData fills that table with every record loaded through
 * CapitalAmountUpdateRecordBeanDBHelper.queryAll. Through IRTAmount the record also reports a
 * fixed item type.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.CapitalAmountUpdateRecordBeanDBHelper;

import java.util.List;

@DebugTable(titleName = "余额修改")
public class CapitalAmountUpdateRecordBean extends VersionParams implements IDebugMethod<CapitalAmountUpdateRecordBean>,
        IRTAmount {

    @DebugCell(name = "ID", maxLength = 6, order = 1)
    private String localId;

    private String userGuid;
    //变化值
    @DebugCell(name = "差值", width = 80, order = 2)
    private double amount;
    // 账户ID
    @DebugCell(name = "账户ID", maxLength = 6, order = 3)
    private String capitalAccountId;
    // 类型：初始 / 修改
    @DebugCell(name = "初始/修改", width = 30, order = 4)
    private int type;
    // 服务器时间
    private String serverCreateDate;
    // 创建的时间
    @DebugCell(name = "创建时间",width = 80, order = 5)
    private String createDate;
    // 同步时间戳
    private String syncTimestamp;
    // 数据状态
    @DebugCell(name = "数据状态", order = 5)
    private int dataStatus;

    // 用于展示是否显示日期
    private boolean showDate;

    /**
     * Fills every field in parameter order except showDate, which is left false.
     */
    public CapitalAmountUpdateRecordBean(String localId, String userGuid, double amount, String capitalAccountId, int type, String serverCreateDate, String createDate, String syncTimestamp, int dataStatus) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.amount = amount;
        this.capitalAccountId = capitalAccountId;
        this.type = type;
        this.serverCreateDate = serverCreateDate;
        this.createDate = createDate;
        this.syncTimestamp = syncTimestamp;
        this.dataStatus = dataStatus;
    }

    /**
     * Leaves the strings null and amount, type and dataStatus at zero until the setters fill them.
     */
    public CapitalAmountUpdateRecordBean() {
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCapitalAccountId() {
        return capitalAccountId;
    }

    public void setCapitalAccountId(String capitalAccountId) {
        this.capitalAccountId = capitalAccountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    /**
     * Ignores this instance's own fields and returns the full stored list, so any instance, even
     * one built with the empty constructor, can act as the table's data source.
     */
    @Override
    public List<CapitalAmountUpdateRecordBean> getDebugData() {
        return CapitalAmountUpdateRecordBeanDBHelper.queryAll();
    }

    @Override
    public void updateData(CapitalAmountUpdateRecordBean item) {

    }

    /**
     * Always returns 4, whatever the type field holds, so every balance-change record is reported
     * as the same kind of item.
     */
    @Override
    public int getItemType() {
        return 4;
    }
}
