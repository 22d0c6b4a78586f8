/*
 * Holds an update date string, two double totals and a flow-out flag for one list row, and always
 * reports item type 1.
 */
package com.drasatro.duck.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BillDate implements MultiItemEntity {

    /// 修改时间
    private String updateDate;
    /// 总收入
    private double earningAmount;
    /// 总开支
    private double expendAmount;
    /// 是否流出
    private boolean isFlowOut;

    /**
     * A date that was never set reads as an empty string rather than null.
     */
    public String getUpdateDate() {
        return updateDate == null ? "" : updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public double getEarningAmount() {
        return earningAmount;
    }

    public void setEarningAmount(double earningAmount) {
        this.earningAmount = earningAmount;
    }

    public double getExpendAmount() {
        return expendAmount;
    }

    public void setExpendAmount(double expendAmount) {
        this.expendAmount = expendAmount;
    }

    /**
     * Fixed at 1, which differs from the 0, 5, 6 and 7 that Bill.getItemType returns, so a
     * multi-type list can tell these rows from bill rows.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public boolean isFlowOut() {
        return isFlowOut;
    }

    public void setFlowOut(boolean flowOut) {
        isFlowOut = flowOut;
    }
}
