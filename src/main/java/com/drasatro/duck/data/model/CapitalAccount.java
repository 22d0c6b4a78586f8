/*
 * Holds one asset account: owner, name, icon or bank, type, balance, remarks, sort and sync
 * fields. It also holds values that are filled only at runtime: update records, credit and debt
 * details, a theory amount, credit sums, date spans and a view-only flag. Equality and hashing use
 * localId alone, as in Book. getTIcon returns no icon or runs an icon lookup, depending on bankId,
 * and getDebugData queries the account DAO with the user condition. writeToParcel and the Parcel
 * constructor carry the stored columns, theoryAmount and isFreeze, but not updateRecordList,
 * credit, debt or the Triple and Pair fields, so a copy rebuilt from a Parcel has those set to
 * null.
 */
package com.drasatro.duck.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.App;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.CapitalAccountDBHelper;
import com.drasatro.duck.helper.TIconDBHelper;

import java.util.List;

import kotlin.Pair;
import kotlin.Triple;

/**
 * 资产账户
 */
@DebugTable(titleName = "账户")
public class CapitalAccount extends VersionParams implements MultiItemEntity, IDebugMethod<CapitalAccount>
        , Parcelable, Sortable {

    @DebugCell(name = "ID", order = 1, maxLength = 6)
    private String localId;        // localId
    @DebugCell(name = "guid", order = 2, maxLength = 6)
    private String userGuid;    // 用户编号
    @DebugCell(name = "名字", order = 3)
    private String name;        // 账户名字
    @DebugCell(name = "图标ID", order = 4)
    private long iconId;        // 图标ID
    /**
     * Account type. The int constructor also stores its item-type argument here, but getItemType
     * never reads this field.
     */
    @DebugCell(name = "类型", order = 4)
    private int type;            // 账户类型
    @DebugCell(name = "信用json", order = 7, width = 100)
    private String creditJson;    // 信用卡信息json串
    @DebugCell(name = "金额", order = 5)
    private double amount;        // 账户余额
    @DebugCell(name = "备注", order = 6)
    private String remarks;        // 备注
    @DebugCell(name = "发卡行ID", order = 4)
    private long bankId;// 发卡行ID
    @DebugCell(name = "计入总资产", order = 7, width = 30)
    private int isInAll;        // 是否计入总资产
    @DebugCell(name = "排序", order = 7, width = 100)
    private String sort;        // 排序
    private String syncTimestamp;
    private String serverCreateDate;
    @DebugCell(name = "修改时间", order = 7, width = 100)
    private String updateDate;    // 最后修改时间
    @DebugCell(name = "创建时间", order = 8, width = 100)
    private String createDate;
    private int public1;        // 备用字段1
    private String public2;        // 备用字段2
    @DebugCell(name = "数据状态", order = 4)
    private int dataStatus;    // 数据状态
    @DebugCell(name = "隐藏", order = 7)
    private int isHide;//1被隐藏 0没有
    /**
     * Set by no constructor except the Parcel one; it is parceled and printed by toString.
     */
    private String capitalAccountTimestamp; //账户拉取成功后的时间戳
    private String updateRecordTimestamp;
    /**
     * Neither the constructors nor the Parcel code set this list, so it stays null until
     * setUpdateRecordList is called.
     */
    private List<CapitalAmountUpdateRecordBean> updateRecordList;// 账户初始余额修改记录
    /**
     * credit and debt live only in memory: no constructor fills them and neither is parceled.
     * creditJson and credit are independent fields here, so setting one leaves the other
     * unchanged.
     */
    private Credit credit;    // 信用卡信息
    private Debt debt;

    /**
     * Written to the Parcel, but no constructor other than the Parcel one sets it, so it is 0.0
     * until setTheoryAmount is called.
     */
    private double theoryAmount;    //理论金额总和

    /**
     * 信用卡：总额  已还  待还
     */
    private Triple<Double, Double, Double> creditAmount;
    /**
     * 账期:账单日-还款日
     */
    private Pair<String, String> creditSpan;
    /**
     * 还款日+提前多少天算是今天之前
     * */
    private Pair<String, String> repayDaySpan;

    /**
     * Not part of the full constructor, and parceled as a single byte.
     */
    private boolean isFreeze; // 账户阅览模式开关

    // 补充 为了给账户页面用的
    public CapitalAccount(int itemType) {
        // Creates a placeholder with only type set, so every id stays null. Two such placeholders
        // are equal under equals, because both localIds are null, whatever itemType they were
        // given.
        this.type = itemType;
    }

    /**
     * Fills the stored columns in argument order. theoryAmount, isFreeze, both timestamp fields,
     * updateRecordList and the credit and debt data keep their defaults.
     */
    public CapitalAccount(String localId, String userGuid, String name, long iconId, int type, String creditJson,
                          double amount, String remarks, long bankId, int isInAll, String sort,
                          String syncTimestamp, String serverCreateDate, String updateDate, String createDate,
                          int public1, String public2, int dataStatus, int isHide) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.name = name;
        this.iconId = iconId;
        this.type = type;
        this.creditJson = creditJson;
        this.amount = amount;
        this.remarks = remarks;
        this.bankId = bankId;
        this.isInAll = isInAll;
        this.sort = sort;
        this.syncTimestamp = syncTimestamp;
        this.serverCreateDate = serverCreateDate;
        this.updateDate = updateDate;
        this.createDate = createDate;
        this.public1 = public1;
        this.public2 = public2;
        this.dataStatus = dataStatus;
        this.isHide = isHide;
    }

    /**
     * Leaves every field at its default, including type 0 and null localId.
     */
    public CapitalAccount() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIconId() {
        return iconId;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreditJson() {
        return creditJson;
    }

    public void setCreditJson(String creditJson) {
        this.creditJson = creditJson;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getIsInAll() {
        return isInAll;
    }

    public void setIsInAll(int isInAll) {
        this.isInAll = isInAll;
    }

    public long getBankId() {
        return bankId;
    }

    public void setBankId(long bankId) {
        this.bankId = bankId;
    }

    @Override
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getServerCreateDate() {
        return serverCreateDate;
    }

    public void setServerCreateDate(String serverCreateDate) {
        this.serverCreateDate = serverCreateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getPublic1() {
        return public1;
    }

    public void setPublic1(int public1) {
        this.public1 = public1;
    }

    public String getPublic2() {
        return public2;
    }

    public void setPublic2(String public2) {
        this.public2 = public2;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getCapitalAccountTimestamp() {
        return capitalAccountTimestamp;
    }

    public void setCapitalAccountTimestamp(String capitalAccountTimestamp) {
        this.capitalAccountTimestamp = capitalAccountTimestamp;
    }

    public String getUpdateRecordTimestamp() {
        return updateRecordTimestamp;
    }

    public void setUpdateRecordTimestamp(String updateRecordTimestamp) {
        this.updateRecordTimestamp = updateRecordTimestamp;
    }

    public List<CapitalAmountUpdateRecordBean> getUpdateRecordList() {
        return updateRecordList;
    }

    public void setUpdateRecordList(List<CapitalAmountUpdateRecordBean> updateRecordList) {
        this.updateRecordList = updateRecordList;
    }

    public Credit getCredit() {
        return credit;
    }

    public void setCredit(Credit credit) {
        this.credit = credit;
    }

    public Debt getDebt() {
        return debt;
    }

    public void setDebt(Debt debt) {
        this.debt = debt;
    }

    /**
     * 用于比较是否是同一个账户
     */
    @Override
    public boolean equals(Object o) {
        // Same rule as Book.equals: only localId is compared, two null ids are equal and one null
        // id is unequal. Example: accounts with localId "x9" and amounts 10.0 and 20.0 are equal.
        if (o instanceof CapitalAccount) {
            CapitalAccount account = (CapitalAccount) o;
            //如果内部key都为空返回true
            if (account.localId == null && this.localId == null) {
                return true;
                //如果当前类或外部类有空key返回false
            } else if (account.localId == null || this.localId == null) {
                return false;
            }
            // Both ids are non-null here, so this call cannot throw.
            boolean key = account.getLocalId().equals(this.getLocalId());
            return key;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, so accounts behave consistently as HashMap and HashSet keys; a null id
        // hashes to 0.
        return localId == null ? 0 : localId.hashCode();
    }

    @Override
    public int getItemType() {
        // Always returns 2, whatever the type field holds, even for objects made with the int
        // constructor, so a multi-type adapter reading getItemType sees every CapitalAccount as
        // item type 2.
        return 2;
    }

    public TIcon getTIcon() {
        // A positive bankId returns null at once, without any query, while zero or a negative
        // bankId goes on to the icon lookup. Example: bankId 3 gives null, and bankId 0 with
        // iconId 12 queries icon 12.
        if (bankId > 0) {
            return null;
        }

        // Runs the lookup by iconId on every call, keeps no result and returns whatever the query
        // gives.
        return TIconDBHelper.queryTIcon(getIconId());
    }

    public double getTheoryAmount() {
        return theoryAmount;
    }

    public void setTheoryAmount(double theoryAmount) {
        this.theoryAmount = theoryAmount;
    }

    public boolean isFreeze() {
        return isFreeze;
    }

    public void setFreeze(boolean freeze) {
        isFreeze = freeze;
    }

    @Override
    public List<CapitalAccount> getDebugData() {
        // Builds a fresh query on the account DAO, filters it by
        // CapitalAccountDBHelper.getUserCondition() and returns every match; this object's fields
        // are not used.
        return App.getCapitalAccountDao().queryBuilder().where(CapitalAccountDBHelper.getUserCondition()).list();
    }

    @Override
    public void updateData(CapitalAccount capitalAccount) {

    }

    @Override
    public String toString() {
        // Prints raw values, nulls included; isHide, creditAmount, creditSpan and repayDaySpan are
        // left out of the output.
        return "CapitalAccount{" +
                "localId='" + localId + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", name='" + name + '\'' +
                ", iconId=" + iconId +
                ", type=" + type +
                ", creditJson='" + creditJson + '\'' +
                ", amount=" + amount +
                ", remarks='" + remarks + '\'' +
                ", bankId=" + bankId +
                ", isInAll=" + isInAll +
                ", sort='" + sort + '\'' +
                ", syncTimestamp='" + syncTimestamp + '\'' +
                ", serverCreateDate='" + serverCreateDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", createDate='" + createDate + '\'' +
                ", public1=" + public1 +
                ", public2='" + public2 + '\'' +
                ", dataStatus=" + dataStatus +
                ", capitalAccountTimestamp='" + capitalAccountTimestamp + '\'' +
                ", updateRecordTimestamp='" + updateRecordTimestamp + '\'' +
                ", updateRecordList=" + updateRecordList +
                ", credit=" + credit +
                ", debt=" + debt +
                ", theoryAmount=" + theoryAmount +
                ", isFreeze=" + isFreeze +
                '}';
    }

    public int getIsHide() {
        return isHide;
    }

    public void setIsHide(int isHide) {
        this.isHide = isHide;
    }

    public Triple<Double, Double, Double> getCreditAmount() {
        // Null until setCreditAmount is called. It is neither parceled nor printed by toString.
        return creditAmount;
    }

    public void setCreditAmount(Triple<Double, Double, Double> creditAmount) {
        this.creditAmount = creditAmount;
    }

    public Pair<String, String> getCreditSpan() {
        // Null until set, and not parceled, so a copy rebuilt from a Parcel loses it.
        return creditSpan;
    }

    public void setCreditSpan(Pair<String, String> creditSpan) {
        this.creditSpan = creditSpan;
    }

    public Pair<String, String> getRepayDaySpan() {
        // As with creditSpan, it is null until set and is not carried through a Parcel.
        return repayDaySpan;
    }

    public void setRepayDaySpan(Pair<String, String> repayDaySpan) {
        this.repayDaySpan = repayDaySpan;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match CapitalAccount(Parcel) field by field, because changing one
        // side alone shifts every later value. Example: iconId is written as a long right after
        // name, so reading it as an int would misalign amount and everything after it.
        dest.writeString(this.localId);
        dest.writeString(this.userGuid);
        dest.writeString(this.name);
        dest.writeLong(this.iconId);
        dest.writeInt(this.type);
        dest.writeString(this.creditJson);
        dest.writeDouble(this.amount);
        dest.writeString(this.remarks);
        dest.writeLong(this.bankId);
        dest.writeInt(this.isInAll);
        dest.writeString(this.sort);
        dest.writeString(this.syncTimestamp);
        dest.writeString(this.serverCreateDate);
        dest.writeString(this.updateDate);
        dest.writeString(this.createDate);
        dest.writeInt(this.public1);
        dest.writeString(this.public2);
        dest.writeInt(this.dataStatus);
        dest.writeInt(this.isHide);
        dest.writeString(this.capitalAccountTimestamp);
        dest.writeString(this.updateRecordTimestamp);
        // theoryAmount is written even though only the Parcel constructor sets it from input.
        dest.writeDouble(this.theoryAmount);
        // isFreeze is the last value, written as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isFreeze ? (byte) 1 : (byte) 0);
    }

    protected CapitalAccount(Parcel in) {
        // Reads in writeToParcel's order. updateRecordList, credit, debt, creditAmount, creditSpan
        // and repayDaySpan are never read, so they stay null.
        this.localId = in.readString();
        this.userGuid = in.readString();
        this.name = in.readString();
        this.iconId = in.readLong();
        this.type = in.readInt();
        this.creditJson = in.readString();
        this.amount = in.readDouble();
        this.remarks = in.readString();
        this.bankId = in.readLong();
        this.isInAll = in.readInt();
        this.sort = in.readString();
        this.syncTimestamp = in.readString();
        this.serverCreateDate = in.readString();
        this.updateDate = in.readString();
        this.createDate = in.readString();
        this.public1 = in.readInt();
        this.public2 = in.readString();
        this.dataStatus = in.readInt();
        this.isHide = in.readInt();
        this.capitalAccountTimestamp = in.readString();
        this.updateRecordTimestamp = in.readString();
        this.theoryAmount = in.readDouble();
        // Any nonzero byte becomes true.
        this.isFreeze = in.readByte() != 0;
    }

    /**
     * Android needs this static CREATOR to rebuild accounts from a Parcel; newArray only allocates
     * an array filled with nulls.
     */
    public static final Parcelable.Creator<CapitalAccount> CREATOR = new Parcelable.Creator<CapitalAccount>() {
        @Override
        public CapitalAccount createFromParcel(Parcel source) {
            return new CapitalAccount(source);
        }

        @Override
        public CapitalAccount[] newArray(int size) {
            return new CapitalAccount[size];
        }
    };
}
