/*
 * Groups amount-update records with the capital accounts to update and to delete. It holds data
 * only, and each list stays null until its setter is called.
 */
package com.drasatro.duck.data.model;

import java.util.List;

public class SyncEditAmountUpdate {
    /**
     * Amount-update records; the getter keeps the generic name getUpdateList.
     */
    private List<CapitalAmountUpdateRecordBean> updateList;
    private List<CapitalAccount> updateCapitalAccountList;
    /**
     * Capital accounts to remove as part of the same change.
     */
    private List<CapitalAccount> deleteCapitalAccountList;

    public List<CapitalAmountUpdateRecordBean> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<CapitalAmountUpdateRecordBean> updateList) {
        this.updateList = updateList;
    }

    public List<CapitalAccount> getUpdateCapitalAccountList() {
        return updateCapitalAccountList;
    }

    public void setUpdateCapitalAccountList(List<CapitalAccount> updateCapitalAccountList) {
        this.updateCapitalAccountList = updateCapitalAccountList;
    }

    public List<CapitalAccount> getDeleteCapitalAccountList() {
        return deleteCapitalAccountList;
    }

    public void setDeleteCapitalAccountList(List<CapitalAccount> deleteCapitalAccountList) {
        this.deleteCapitalAccountList = deleteCapitalAccountList;
    }
}
