/*
 * Holds one wish's twelve stored columns plus three transient values, and carries all fifteen
 * between screens as a Parcelable. The twelve-argument constructor sets the stored columns. The
 * Parcel constructor chains to it, reading values in exactly the order writeToParcel writes them,
 * then reads the transient three. Through IDebugMethod the class also feeds a debug table: the
 * DebugCell annotations label its columns, and getDebugData queries the current user's wishes from
 * the wish DAO.
 */
package com.drasatro.duck.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.App;
import com.drasatro.duck.helper.db.WishDBHelper;

import java.util.List;

/**
 * A wish (savings goal), stored in WISH_BEAN and synced with the wish endpoints. saveAmount,
 * btnStatus and freeze are worked out by WishDataManager on every load: neither stored nor sent.
 */
@DebugTable(titleName = "愿望")
public class WishBean implements Parcelable, IDebugMethod<WishBean> {
    /**
     * 本地ID
     */
    @DebugCell(maxLength = 6, name = "ID", order = 1)
    private String localId;

    /**
     * 用户id
     */
    @DebugCell(maxLength = 6, name = "guid", order = 2)
    private String userGuid;

    /**
     * 名称
     */
    @DebugCell(name = "名称", order = 3, width = 100)
    private String name;

    /**
     * 目标金额，0 表示不设金额
     */
    @DebugCell(name = "金额", order = 4)
    private double amount;

    /**
     * 图片：本地路径或图片域名下的文件名
     */
    @DebugCell(name = "图片", order = 5, width = 100)
    private String fileName;

    /**
     * 存钱方案（WishPlanBean 的 JSON），空表示未设方案
     */
    @DebugCell(name = "方案", order = 6, width = 120)
    private String storagePlanJson;

    /**
     * 0 进行中，1 已完成
     */
    @DebugCell(name = "状态", order = 7)
    private int status;

    /**
     * 同步状态
     */
    @DebugCell(name = "数据状态", order = 13)
    private int dataStatus;

    /**
     * 排序
     */
    private String sort;

    /**
     * Dates are held as strings; this class never parses or compares them, so their format is
     * whatever the writer used.
     */
    @DebugCell(name = "创建时间", order = 8, width = 100)
    private String createDate;

    @DebugCell(name = "修改时间", order = 9, width = 100)
    private String updateDate;

    /**
     * 同步时间戳
     */
    @DebugCell(name = "同步时间戳", order = 10)
    private String syncTimestamp;

    /** 已存金额 */
    private transient double saveAmount;

    /** 0 正常，1 异常或已完成，2 存钱中，3 可完成，4 已过期 */
    private transient int btnStatus;

    /** 超出免费数量的心愿被冻结 */
    private transient boolean freeze;

    /**
     * Leaves every field at its Java default: null strings, zero numbers, status 0 (in progress)
     * and freeze false.
     */
    public WishBean() {
    }

    /**
     * Sets the stored fields in column order; saveAmount, btnStatus and freeze keep their defaults.
     */
    public WishBean(String localId, String userGuid, String name, double amount, String fileName,
                    String storagePlanJson, int status, int dataStatus, String sort, String createDate,
                    String updateDate, String syncTimestamp) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.name = name;
        this.amount = amount;
        this.fileName = fileName;
        this.storagePlanJson = storagePlanJson;
        this.status = status;
        this.dataStatus = dataStatus;
        this.sort = sort;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.syncTimestamp = syncTimestamp;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (the edit screen gets the wish as an extra).
     */
    protected WishBean(Parcel in) {
        // The stored values are read inline as this(...) arguments because the chained call must
        // come first. Java evaluates arguments left to right, so the twelve reads happen in write
        // order, e.g. localId first and syncTimestamp twelfth.
        this(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readString(), in.readString(),
                in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
        // The three transient values follow syncTimestamp, matching the last three writes; Java's
        // transient modifier has no effect on a Parcel, so they are carried explicitly.
        saveAmount = in.readDouble();
        btnStatus = in.readInt();
        // freeze is encoded as an int: 1 reads back as true, and 0 or any other value as false.
        freeze = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is a contract with the Parcel constructor: a field inserted here must be read at
        // the same position there. Otherwise every later value lands in the wrong field, for
        // example a double read where a String was written.
        dest.writeString(localId);
        dest.writeString(userGuid);
        dest.writeString(name);
        dest.writeDouble(amount);
        dest.writeString(fileName);
        dest.writeString(storagePlanJson);
        dest.writeInt(status);
        dest.writeInt(dataStatus);
        dest.writeString(sort);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(syncTimestamp);
        dest.writeDouble(saveAmount);
        dest.writeInt(btnStatus);
        dest.writeInt(freeze ? 1 : 0);
    }

    /**
     * Android's parcel machinery finds this static CREATOR to rebuild WishBean instances;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<WishBean> CREATOR = new Creator<WishBean>() {
        @Override
        public WishBean createFromParcel(Parcel in) {
            return new WishBean(in);
        }

        @Override
        public WishBean[] newArray(int size) {
            // Only allocates the array; each slot starts null.
            return new WishBean[size];
        }
    };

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStoragePlanJson() {
        return storagePlanJson;
    }

    public void setStoragePlanJson(String storagePlanJson) {
        this.storagePlanJson = storagePlanJson;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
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

    public double getSaveAmount() {
        return saveAmount;
    }

    public void setSaveAmount(double saveAmount) {
        this.saveAmount = saveAmount;
    }

    public int getBtnStatus() {
        return btnStatus;
    }

    public void setBtnStatus(int btnStatus) {
        this.btnStatus = btnStatus;
    }

    /**
     * isFreeze and getFreeze read the same field and always agree.
     */
    public boolean isFreeze() {
        return freeze;
    }

    public boolean getFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    @Override
    public List<WishBean> getDebugData() {
        // Filters only by WishDBHelper's user condition, so the user's wishes of any status or
        // dataStatus are all listed.
        return App.getWishBeanDao().queryBuilder().where(WishDBHelper.INSTANCE.getUserCondition()).list();
    }

    @Override
    public void updateData(WishBean data) {

    }
}
