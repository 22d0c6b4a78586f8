package com.drasatro.duck.data.model;

import java.util.List;

/**
 * 批量编辑结果
 * editList holds the server copies of the uploaded rows; updateList and deleteList the server
 * changes after the request's syncTimestamp.
 */
public class EditResultBean<T> {
    private List<T> editList;
    private List<T> updateList;
    private List<T> deleteList;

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
}
