/*
 * Holds one recurring bill record: its amount, category, book and accounts, its cycle settings,
 * the date its next entry is due, and two sync timestamps. It extends VersionParams and implements
 * Serializable, so an instance travels whole through Java serialization. Every field is reached
 * only through a plain getter and setter, with no checks, defaults or derived values.
 */
package com.drasatro.duck.data.model;

import com.drasatro.duck.data.params.VersionParams;

import java.io.Serializable;

/**
 * 固定流水表实体JavaBean
 */
public class CycleBill extends VersionParams implements Serializable {
    private String localId;//固定流水id
    private String userGuid;
    private String categoryId;
    private String accountBookId;//账本id
    /**
     * Boxed Double, so it stays null until set, while the int fields here read 0 when unset;
     * callers that unbox it must handle null first.
     */
    private Double amount;//固定金额
    /**
     * Stored as given with no range check, so values outside the listed set are accepted; an unset
     * record reads 0, which matches none of them.
     */
    private int attribute;//分类属性(-1:支出 1:收入 3:转账 4 报销)
    /**
     * Plain int flag that reads 0 until set; this class gives no meaning to the other values.
     */
    private int isOpen;//固定流水状态
    /**
     * Like the two index fields below, an unchecked int whose meaning is applied by callers, not
     * here.
     */
    private int cycle;//周期
    private int cycleBillIndex;//周期流水下标
    private int cycleIndex;//按周期下标
    /**
     * All date fields are kept as unparsed strings, so their format and any ordering between
     * start, end and next date are up to the code that fills them.
     */
    private String startDate;//开始日期
    private String endDate;//结束日期
    private String nextDate;//下一流水形成日期
    private String images;//图片id
    private String remarks;//备注
    private String capitalAccountId;
    private String transferFrom;//转出账户ID
    private String transferTo;//转入账户ID
    /**
     * Boxed like amount, so both fee fields may be null when the server or caller leaves them out.
     */
    private Double serviceFee;//手续费
    private Double serviceDiscount;//服务费优惠金额
    private String syncTimestamp;
    private String delSyncTimestamp;
    /**
     * Kept as raw JSON text; nothing in this class parses or validates it.
     */
    private String cycleJson; //自定义周期
    private String openDate;//自定义周期开启日期
    private int isServerClose;   //是否是服务端关闭（0,不是，1，是）
    private Double childAmount;//拆分金额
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

    public String getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycleBillIndex() {
        return cycleBillIndex;
    }

    public void setCycleBillIndex(int cycleBillIndex) {
        this.cycleBillIndex = cycleBillIndex;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCapitalAccountId() {
        return capitalAccountId;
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

    public Double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(Double serviceFee) {
        this.serviceFee = serviceFee;
    }


    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getDelSyncTimestamp() {
        return delSyncTimestamp;
    }

    public void setDelSyncTimestamp(String delSyncTimestamp) {
        this.delSyncTimestamp = delSyncTimestamp;
    }

    public int getCycleIndex() {
        return cycleIndex;
    }

    public void setCycleIndex(int cycleIndex) {
        this.cycleIndex = cycleIndex;
    }

    public String getCycleJson() {
        return cycleJson;
    }

    public void setCycleJson(String cycleJson) {
        this.cycleJson = cycleJson;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    /**
     * Despite the is prefix this returns the int flag, not a boolean, so callers compare it with 1
     * themselves.
     */
    public int isServerClose() {
        return isServerClose;
    }

    /**
     * Writes the isServerClose field; the accessor pair is named serverClose rather than after the
     * field, so code that looks up accessors by field name will not find them.
     */
    public void setServerClose(int serverClose) {
        isServerClose = serverClose;
    }

    public Double getChildAmount() {
        return childAmount;
    }

    public void setChildAmount(Double childAmount) {
        this.childAmount = childAmount;
    }

    public Double getServiceDiscount() {
        return serviceDiscount;
    }

    public void setServiceDiscount(Double serviceDiscount) {
        this.serviceDiscount = serviceDiscount;
    }

    /**
     * Fixed so that serialized CycleBill data stays readable while this value is unchanged;
     * changing it makes Java serialization reject older serialized instances with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5810545182388343416L;
}
