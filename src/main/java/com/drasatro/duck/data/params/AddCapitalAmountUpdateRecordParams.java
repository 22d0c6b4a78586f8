/*
 * Bundles a list of CapitalAmountUpdateRecordBean entries with two timestamp strings, one for the
 * records and one for the capital account, on top of VersionParams.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean;

import java.util.List;

public class AddCapitalAmountUpdateRecordParams extends VersionParams {
    /**
     * The setter keeps the caller's list reference, so later changes to that list show here; null
     * and empty lists are both accepted.
     */
    private List<CapitalAmountUpdateRecordBean> updateRecordList;
    private String updateRecordTimestamp;

    private String capitalAccountTimestamp;

    public List<CapitalAmountUpdateRecordBean> getUpdateRecordList() {
        return updateRecordList;
    }

    public void setUpdateRecordList(List<CapitalAmountUpdateRecordBean> updateRecordList) {
        this.updateRecordList = updateRecordList;
    }

    public String getUpdateRecordTimestamp() {
        return updateRecordTimestamp;
    }

    public void setUpdateRecordTimestamp(String updateRecordTimestamp) {
        this.updateRecordTimestamp = updateRecordTimestamp;
    }

    public String getCapitalAccountTimestamp() {
        return capitalAccountTimestamp;
    }

    public void setCapitalAccountTimestamp(String capitalAccountTimestamp) {
        this.capitalAccountTimestamp = capitalAccountTimestamp;
    }
}
