/*
 * Groups one edited Book and its edited categories with the books and categories to update and to
 * delete, pairing each Book list with a Category list. It holds data only, and every list is null
 * until its setter is called.
 */
package com.drasatro.duck.data.model;

import java.util.List;

public class SyncEditBook {
    private Book editModel;
    /**
     * Categories edited along with editModel.
     */
    private List<Category> editCategoryList;
    private List<Book> updateList;
    /**
     * Category counterpart of updateList.
     */
    private List<Category> updateCategoryList;
    private List<Book> deleteList;
    /**
     * Category counterpart of deleteList.
     */
    private List<Category> deleteCategoryList;

    public List<Category> getEditCategoryList() {
        return editCategoryList;
    }

    public void setEditCategoryList(List<Category> editCategoryList) {
        this.editCategoryList = editCategoryList;
    }

    public Book getEditModel() {
        return editModel;
    }

    public void setEditModel(Book editModel) {
        this.editModel = editModel;
    }

    public List<Book> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<Book> updateList) {
        this.updateList = updateList;
    }

    public List<Category> getUpdateCategoryList() {
        return updateCategoryList;
    }

    public void setUpdateCategoryList(List<Category> updateCategoryList) {
        this.updateCategoryList = updateCategoryList;
    }

    public List<Book> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<Book> deleteList) {
        this.deleteList = deleteList;
    }

    public List<Category> getDeleteCategoryList() {
        return deleteCategoryList;
    }

    public void setDeleteCategoryList(List<Category> deleteCategoryList) {
        this.deleteCategoryList = deleteCategoryList;
    }
}
