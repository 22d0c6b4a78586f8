/*
 * Groups one edited Bill with the bills to update and to delete and the capital accounts to update
 * or delete, so a bill edit and its account effects are handled together. It holds data only, and
 * the lists are null until set.
 */
package com.drasatro.duck.data.model;

import java.util.List;

public class SyncEditBill {
    /**
     * The bill that was edited.
     */
    private Bill editModel;
    private List<Bill> updateList;
    private List<Bill> deleteList;
    /**
     * Capital accounts affected by the bill change, kept apart from the bill lists.
     */
    private List<CapitalAccount> updateCapitalAccountList;
    private List<CapitalAccount> deleteCapitalAccountList;

    public Bill getEditModel() {
        return editModel;
    }

    public void setEditModel(Bill editModel) {
        this.editModel = editModel;
    }

    public List<Bill> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<Bill> updateList) {
        this.updateList = updateList;
    }

    public List<Bill> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<Bill> deleteList) {
        this.deleteList = deleteList;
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
