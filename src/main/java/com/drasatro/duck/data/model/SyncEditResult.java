package com.drasatro.duck.data.model;

import java.util.List;

/**
 * Answer to a single add or edit: the server copy of the row sent (editModel) and the rows of the
 * same type that changed on the server since the row's sync timestamp.
 */
public class SyncEditResult<T> {
    private T editModel;
    private List<T> updateList;
    private List<T> deleteList;

    public T getEditModel() {
        return editModel;
    }

    public void setEditModel(T editModel) {
        this.editModel = editModel;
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
}
