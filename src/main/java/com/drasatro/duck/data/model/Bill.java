/*
 * Models one bill record that is read and saved through the bill DAO, shown in a debug table,
 * linked to parent, child and fee bills, and passed between Android components as a Parcelable.
 * The stored fields are filled through the 20-argument constructor or through setters, while the
 * linked bills (feeBill, parentBill, childList) and the computed amounts (refundIncomeAmount,
 * childAmount, reverseAmount) are set separately by callers. getItemType turns attribute and
 * reverseAmount into a list row type. Equality and hashing both rest on localId, and writeToParcel
 * and Bill(Parcel) must keep the same field order.
 */
package com.drasatro.duck.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.BillDBHelper;
import com.drasatro.duck.util.DataStatusUtils;

import java.util.List;

/**
 * Only fields marked with DebugCell carry a label, order and size for the debug table, and several
 * of them share an order value (3, 5 and 7 each appear more than once).
 */
@DebugTable(titleName = "账单")
public class Bill extends VersionParams implements IPrintHtml, IDebugMethod<Bill>, IRTAmount, Cloneable, Parcelable {
    /// 本地唯一标识符
    @DebugCell(name = "ID", order = 1, maxLength = 6)
    private String localId;
    /// 用户识别id
    @DebugCell(name = "guid", order = 8, maxLength = 6)
    private String userGuid;
    /// 分类id
    @DebugCell(name = "分类ID", order = 2, maxLength = 6)
    private String categoryId;
    /// 账本id
    @DebugCell(name = "账本ID", order = 3, maxLength = 6)
    private String accountBookId;
    /// 金额
    @DebugCell(name = "金额", order = 4)
    private double amount;
    /// 属性
    @DebugCell(name = "属性", order = 5)
    private int attribute;
    /// 服务器创建时间
    private String serverCreateDate;
    /// 修改时间
    @DebugCell(name = "修改时间", order = 6, width = 100)
    private String updateDate;
    /// 创建时间
    @DebugCell(name = "创建时间", order = 7, width = 100)
    private String createDate;
    /// 备注
    @DebugCell(fieldName = "remarks", name = "备注", order = 9, width = 100)
    private String remarks;
    /// 图片
    @DebugCell(name = "图片", order = 10, width = 100)
    private String images;
    /// 同步时间戳
    @DebugCell(name = "同步时间戳", order = 12, width = 100)
    private String syncTimestamp;
    /// 附加状态
    @DebugCell(name = "附加状态", order = 7, maxLength = 6)
    private int public1;
    /// 预留字段
    private String public2;
    /// 资金账户id
    @DebugCell(name = "账户ID", order = 3, maxLength = 6)
    private String capitalAccountId;
    /// 转出账户
    @DebugCell(name = "转出账户", order = 5, maxLength = 6)
    private String transferFrom;
    /// 转入账户
    @DebugCell(name = "转入账户", order = 5, maxLength = 6)
    private String transferTo;
    /// 数据状态
    @DebugCell(name = "数据状态", order = 13)
    private int dataStatus;
    /// 父账单的本地id
    @DebugCell(name = "父账单ID", order = 5, maxLength = 6)
    private String localParentId;
    /// 账单时间戳
    private String billTimestamp;
    /**
     * Like billTimestamp, this field is not set by either public constructor; it is filled by its
     * setter and carried through the Parcel and toString.
     */
    private String capitalAccountTimestamp;
    /// 费用账单
    private Bill feeBill;
    /**
     * billType is kept apart from attribute; getItemType reads only attribute, never billType.
     */
    private int billType;
    /// 标签
    @DebugCell(name = "标签", order = 8, width = 120)
    private String tagIds;
    /**
     * childList, tagIds, refundIncomeAmount and childAmount are not written by writeToParcel, so a
     * Bill rebuilt from a Parcel has childList, tagIds and childAmount null and refundIncomeAmount
     * 0.0.
     */
    private List<Bill> childList;
    /**
     * parentBill is written to the Parcel but left out of toString, so printing a child bill does
     * not print its parent again.
     */
    private Bill parentBill;
    private Double refundIncomeAmount = 0.0;

    /**
     * Unlike the two amounts around it, childAmount has no default and stays null until
     * setChildAmount runs, so unboxing it without a check throws NullPointerException.
     */
    private Double childAmount;

    /**
     * getItemType and writeToParcel both unbox reverseAmount, so setting it to null makes both of
     * them throw NullPointerException.
     */
    private Double reverseAmount = 0.0;

    public Bill() {
    }

    /**
     * Sets the 20 stored columns only; billTimestamp, capitalAccountTimestamp, feeBill, billType,
     * childList, parentBill and the computed amounts keep their defaults.
     */
    public Bill(String localId, String userGuid, String categoryId, String accountBookId, double amount, int attribute,
                String serverCreateDate, String updateDate, String createDate, String remarks, String images,
                String syncTimestamp, int public1, String public2, String capitalAccountId, String transferFrom,
                String transferTo, int dataStatus, String localParentId, String tagIds) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.categoryId = categoryId;
        this.accountBookId = accountBookId;
        this.amount = amount;
        this.attribute = attribute;
        this.serverCreateDate = serverCreateDate;
        this.updateDate = updateDate;
        this.createDate = createDate;
        this.remarks = remarks;
        this.images = images;
        this.syncTimestamp = syncTimestamp;
        this.public1 = public1;
        this.public2 = public2;
        this.capitalAccountId = capitalAccountId;
        this.transferFrom = transferFrom;
        this.transferTo = transferTo;
        this.dataStatus = dataStatus;
        this.localParentId = localParentId;
        this.tagIds = tagIds;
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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the same value as getAmount.
     */
    public double isAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public String getServerCreateDate() {
        return serverCreateDate;
    }

    public void setServerCreateDate(String serverCreateDate) {
        this.serverCreateDate = serverCreateDate;
    }

    /**
     * The getters for accountBookId, updateDate, syncTimestamp and capitalAccountId turn null into
     * an empty string; the other String getters return null as it is.
     */
    public String getAccountBookId() {
        return accountBookId == null ? "" : accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    public String getUpdateDate() {
        return updateDate == null ? "" : updateDate;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getSyncTimestamp() {
        return syncTimestamp == null ? "" : syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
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

    public double getAmount() {
        return amount;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getBillTimestamp() {
        return billTimestamp;
    }

    public void setBillTimestamp(String billTimestamp) {
        this.billTimestamp = billTimestamp;
    }

    public String getCapitalAccountId() {
        return capitalAccountId == null ? "" : capitalAccountId;
    }

    public void setCapitalAccountId(String capitalAccountId) {
        this.capitalAccountId = capitalAccountId;
    }

    public String getTransferFrom() {
        return transferFrom;
    }

    public void setTransferFrom(String transferFrom) {
        this.transferFrom = transferFrom;
    }

    public String getTransferTo() {
        return transferTo;
    }

    public void setTransferTo(String transferTo) {
        this.transferTo = transferTo;
    }

    public String getCapitalAccountTimestamp() {
        return capitalAccountTimestamp;
    }

    public void setCapitalAccountTimestamp(String capitalAccountTimestamp) {
        this.capitalAccountTimestamp = capitalAccountTimestamp;
    }

    public String getLocalParentId() {
        return localParentId;
    }

    public void setLocalParentId(String localParentId) {
        this.localParentId = localParentId;
    }

    public Bill getFeeBill() {
        return feeBill;
    }

    public void setFeeBill(Bill feeBill) {
        this.feeBill = feeBill;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public List<Bill> getChildList() {
        return childList;
    }

    public void setChildList(List<Bill> childList) {
        this.childList = childList;
    }

    public Bill getParentBill() {
        return parentBill;
    }

    public void setParentBill(Bill parentBill) {
        this.parentBill = parentBill;
    }

    public Double getRefundIncomeAmount() {
        return refundIncomeAmount;
    }

    public void setRefundIncomeAmount(Double refundIncomeAmount) {
        this.refundIncomeAmount = refundIncomeAmount;
    }

    /**
     * Maps the bill to a row type: attribute 3 gives 5, attribute 4 gives 7, attribute 1 or 2
     * gives 6 only when reverseAmount is above 0, and every other case gives 0. For example,
     * attribute 2 with reverseAmount 12.5 gives 6, while the same bill with reverseAmount 0.0
     * falls through to 0.
     */
    @Override
    public int getItemType() {
        if (attribute == 3) {
            return 5;
        } else if (attribute == 4) {
            return 7;
        } else if (attribute == 1 || attribute == 2) {
            // attributes 1 and 2 get their own item type once part of the amount is reversed
            if (reverseAmount > 0) {
                return 6;
            }
        }

        return 0;
    }

    public Double getChildAmount() {
        return childAmount;
    }

    public void setChildAmount(Double childAmount) {
        this.childAmount = childAmount;
    }

    public Double getReverseAmount() {
        return reverseAmount;
    }

    public void setReverseAmount(Double reverseAmount) {
        this.reverseAmount = reverseAmount;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    /**
     * Two bills are equal when their localIds match, and any non-Bill argument gives false; the
     * argument's localId must not be null, or the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Bill) {
            return ((Bill) obj).getLocalId().equals(getLocalId());
        } else {
            return false;
        }
    }

    /**
     * Hashes localId alone, matching equals; a null localId hashes to 0.
     */
    @Override
    public int hashCode() {
        return localId == null ? 0 : localId.hashCode();
    }

    /**
     * super.clone copies fields shallowly, so the clone shares feeBill, parentBill and childList
     * with the original. Because Bill implements Cloneable, the catch branch, which would return
     * null, is not expected to run.
     */
    @Override
    public Bill clone() {
        Bill bill = null;
        try {
            bill = (Bill) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * Prints feeBill and childList through their own toString, so nested bills appear in full;
     * tagIds, parentBill and the three Double amounts are not printed.
     */
    @Override
    public String toString() {
        return "Bill{" +
                "\nlocalId='" + localId + '\'' +
                "\n, userGuid='" + userGuid + '\'' +
                "\n, categoryId='" + categoryId + '\'' +
                "\n, accountBookId='" + accountBookId + '\'' +
                "\n, amount=" + amount +
                "\n, attribute=" + attribute +
                "\n, serverCreateDate='" + serverCreateDate + '\'' +
                "\n, updateDate='" + updateDate + '\'' +
                "\n, createDate='" + createDate + '\'' +
                "\n, remarks='" + remarks + '\'' +
                "\n, images='" + images + '\'' +
                "\n, syncTimestamp='" + syncTimestamp + '\'' +
                "\n, public1=" + public1 +
                "\n, public2='" + public2 + '\'' +
                "\n, capitalAccountId='" + capitalAccountId + '\'' +
                "\n, transferFrom='" + transferFrom + '\'' +
                "\n, transferTo='" + transferTo + '\'' +
                "\n, dataStatus=" + dataStatus +
                "\n, localParentId='" + localParentId + '\'' +
                "\n, billTimestamp='" + billTimestamp + '\'' +
                "\n, capitalAccountTimestamp='" + capitalAccountTimestamp + '\'' +
                "\n, feeBill=" + feeBill +
                "\n, billType=" + billType +
                "\n, childList=" + childList +
                "\n}";
    }

    /**
     * Shows the last six characters of localId with the text for dataStatus, so "a1b2c3d4" is
     * shown as "b2c3d4". A localId shorter than six characters throws
     * StringIndexOutOfBoundsException, and a null one throws NullPointerException.
     */
    @Override
    public String toHtmlString() {
        String shortId = localId.substring(localId.length() - 6);
        String dataString = DataStatusUtils.toString(dataStatus);

        return "<font color=\"#FFFFFF\"> [" + shortId + "] [" + dataString + "]</font>";
    }

    /**
     * Loads the bills for the debug view from the bill DAO, filtered by the condition that
     * BillDBHelper.getUserCondition returns.
     */
    @Override
    public List<Bill> getDebugData() {
        return App.getBillDao().queryBuilder()
                .where(BillDBHelper.getUserCondition())
                .list();
    }

    /**
     * Saves an edit made in the debug view by handing the bill to BillDBHelper.save.
     */
    @Override
    public void updateData(Bill obj) {
        BillDBHelper.save(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that Bill(Parcel) reads back one for one; adding,
     * removing or moving a write without the matching read shifts every later value. feeBill and
     * parentBill are written as nested Parcelables, and Parcel accepts null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localId);
        dest.writeString(this.userGuid);
        dest.writeString(this.categoryId);
        dest.writeString(this.accountBookId);
        dest.writeDouble(this.amount);
        dest.writeInt(this.attribute);
        dest.writeString(this.serverCreateDate);
        dest.writeString(this.updateDate);
        dest.writeString(this.createDate);
        dest.writeString(this.remarks);
        dest.writeString(this.images);
        dest.writeString(this.syncTimestamp);
        dest.writeInt(this.public1);
        dest.writeString(this.public2);
        dest.writeString(this.capitalAccountId);
        dest.writeString(this.transferFrom);
        dest.writeString(this.transferTo);
        dest.writeInt(this.dataStatus);
        dest.writeString(this.localParentId);
        dest.writeString(this.billTimestamp);
        dest.writeString(this.capitalAccountTimestamp);
        dest.writeParcelable(this.feeBill, flags);
        dest.writeInt(this.billType);
        dest.writeParcelable(this.parentBill, flags);
        dest.writeDouble(this.reverseAmount);
    }

    /**
     * Reads in exactly the order that writeToParcel writes; nested bills are loaded with Bill's
     * class loader so that the Bill CREATOR can be found.
     */
    protected Bill(Parcel in) {
        this.localId = in.readString();
        this.userGuid = in.readString();
        this.categoryId = in.readString();
        this.accountBookId = in.readString();
        this.amount = in.readDouble();
        this.attribute = in.readInt();
        this.serverCreateDate = in.readString();
        this.updateDate = in.readString();
        this.createDate = in.readString();
        this.remarks = in.readString();
        this.images = in.readString();
        this.syncTimestamp = in.readString();
        this.public1 = in.readInt();
        this.public2 = in.readString();
        this.capitalAccountId = in.readString();
        this.transferFrom = in.readString();
        this.transferTo = in.readString();
        this.dataStatus = in.readInt();
        this.localParentId = in.readString();
        this.billTimestamp = in.readString();
        this.capitalAccountTimestamp = in.readString();
        this.feeBill = in.readParcelable(Bill.class.getClassLoader());
        this.billType = in.readInt();
        this.parentBill = in.readParcelable(Bill.class.getClassLoader());
        this.reverseAmount = in.readDouble();
    }

    /**
     * Android uses this static CREATOR field to rebuild Bill objects and Bill arrays from a
     * Parcel.
     */
    public static final Creator<Bill> CREATOR = new Creator<Bill>() {
        @Override
        public Bill createFromParcel(Parcel source) {
            return new Bill(source);
        }

        @Override
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
    };
}
