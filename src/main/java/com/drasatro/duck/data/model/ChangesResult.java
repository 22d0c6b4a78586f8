package com.drasatro.duck.data.model;

import java.util.List;

/**
 * One page of server changes since a sync timestamp. isGetNext 1 means more pages follow, fetched
 * again from the largest syncTimestamp of updateList. editList holds the server copies of the
 * rows just uploaded (add/edit calls), the other two lists what changed on the server meanwhile.
 */
public class ChangesResult<T> {
    private List<T> editList;
    private List<T> updateList;
    private List<T> deleteList;
    private int isGetNext;

    public List<T> getEditList() {
        return editList;
    }

    public void setEditList(List<T> editList) {
        this.editList = editList;
    }

    public List<T> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<T> updateList) {
        this.updateList = updateList;
    }

    public List<T> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<T> deleteList) {
        this.deleteList = deleteList;
    }

    public int getIsGetNext() {
        return isGetNext;
    }

    public void setIsGetNext(int isGetNext) {
        this.isGetNext = isGetNext;
    }
}
