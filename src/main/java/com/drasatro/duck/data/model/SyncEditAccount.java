/*
 * Groups one edited CapitalAccount with the accounts to update and to delete and the amount-update
 * records that go with the edit, so they are handled as one object. It holds data only: the lists
 * start null and are filled through the setters.
 */
package com.drasatro.duck.data.model;

import java.util.List;

public class SyncEditAccount {
    /**
     * The account that was edited.
     */
    private CapitalAccount editModel;
    private List<CapitalAccount> updateList;
    private List<CapitalAccount> deleteList;
    /**
     * Amount-change records tied to this edit.
     */
    private List<CapitalAmountUpdateRecordBean> updateRecordList;

    public CapitalAccount getEditModel() {
        return editModel;
    }

    public void setEditModel(CapitalAccount editModel) {
        this.editModel = editModel;
    }

    public List<CapitalAccount> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<CapitalAccount> updateList) {
        this.updateList = updateList;
    }

    public List<CapitalAccount> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<CapitalAccount> deleteList) {
        this.deleteList = deleteList;
    }

    public List<CapitalAmountUpdateRecordBean> getUpdateRecordList() {
        return updateRecordList;
    }

    public void setUpdateRecordList(List<CapitalAmountUpdateRecordBean> updateRecordList) {
        this.updateRecordList = updateRecordList;
    }
}
