/*
 * Represents one numbered fragment of a wish, tied to it by localWishId, with an amount, a
 * check-in time, a data status and three timestamp strings. DebugCell annotations expose most
 * fields to a debug table. getDebugData loads the rows from the DAO given by
 * App.getWishPartBeanDao(), filtered by the condition from WishPartDBHelper.INSTANCE. The
 * shouldPunchDate and type fields have no DebugCell, so they are not among the annotated columns.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.App;
import com.drasatro.duck.helper.db.WishPartDBHelper;

import java.util.List;

/**
 * The table title comes from here, and each column comes from a field's DebugCell name and order.
 */
@DebugTable(titleName = "愿望碎片")
public class WishPartBean implements IDebugMethod<WishPartBean> {
    /**
     * 本地ID
     */
    @DebugCell(maxLength = 6, name = "ID", order = 1)
    private String localId;

    /**
     * 同步状态
     */
    @DebugCell(name = "数据状态", order = 13)
    private int dataStatus;

    /**
     * 用户id
     */
    @DebugCell(maxLength = 6, name = "guid", order = 2)
    private String userGuid;

    /**
     * 创建时间：
     */
    @DebugCell(name = "修改时间", order = 7, width = 100)
    private String createDate;

    /**
     * 修改时间：
     */
    @DebugCell(name = "创建时间", order = 8, width = 100)
    private String updateDate;

    /**
     * 心愿ID
     */
    @DebugCell(maxLength = 6, name = "心愿ID", order = 8)
    private String localWishId;

    /**
     * 碎片序号
     */
    @DebugCell(name = "碎片序号", order = 3, width = 100)
    private int fragmentIndex;

    /**
     * 金额
     */
    @DebugCell(name = "金额", order = 4)
    private double amount;

    /**
     * 打卡时间
     */
    @DebugCell(name = "打卡时间", order = 5)
    private String dateTime;

    /**
     * 同步时间戳
     */
    @DebugCell(name = "同步时间戳", order = 9)
    private String syncTimestamp;

    /**
     * Leaves strings null and numbers zero, including amount 0.0 and dataStatus 0.
     */
    public WishPartBean() {
    }

    /**
     * Takes ten values by position and leaves shouldPunchDate and type unset, so callers that need
     * them must call their setters afterwards.
     */
    public WishPartBean(String localId, int dataStatus, String userGuid, String createDate, String updateDate,
                        String localWishId, int fragmentIndex, double amount, String dateTime, String syncTimestamp) {
        this.localId = localId;
        this.dataStatus = dataStatus;
        this.userGuid = userGuid;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.localWishId = localWishId;
        this.fragmentIndex = fragmentIndex;
        this.amount = amount;
        this.dateTime = dateTime;
        this.syncTimestamp = syncTimestamp;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLocalWishId() {
        return localWishId;
    }

    public void setLocalWishId(String localWishId) {
        this.localWishId = localWishId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    /**
     * Accepts any int; nothing here checks the index against other fragments of the same wish.
     */
    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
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

    /**
     * These two fields sit outside both constructors and the debug columns, and stay null and 0
     * until their setters run.
     */
    private String shouldPunchDate;

    private int type;

    public String getShouldPunchDate() {
        return shouldPunchDate;
    }

    public void setShouldPunchDate(String shouldPunchDate) {
        this.shouldPunchDate = shouldPunchDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds a query on the wish-part DAO, adds the where clause from
     * WishPartDBHelper.INSTANCE.getUserCondition() and returns the matching rows as a list.
     */
    @Override
    public List<WishPartBean> getDebugData() {
        return App.getWishPartBeanDao().queryBuilder().where(WishPartDBHelper.INSTANCE.getUserCondition()).list();
    }

    @Override
    public void updateData(WishPartBean data) {

    }
}
