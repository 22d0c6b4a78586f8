/*
 * Collects the fields of one category, plus a categoryTimestamp string, as plain getter and setter
 * pairs on top of VersionParams. Every setter stores its argument without a check, so anything
 * unset stays null for strings and 0 for sysCategoryId and attribute.
 */
package com.drasatro.duck.data.params;

public class AddCategoryParams extends VersionParams {
    private String localId;// 待同步的分类类型本地id
    private int sysCategoryId;// 系统分类Id
    private String name;
    /**
     * Stored as given; the hex string's format is not checked.
     */
    private String colorHex;
    private String iconUrl;
    private String tagNames;// 编辑标签名称使用
    /**
     * A plain int with no named codes here; it stays 0 when unset.
     */
    private int attribute;
    /**
     * Links the category to a book by id string only; nothing here checks that the book exists.
     */
    private String accountBookId;
    private String sort;

    private String updateDate;// 分类更新时间

    /**
     * Held apart from updateDate; neither setter touches the other.
     */
    private String categoryTimestamp;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getSysCategoryId() {
        return sysCategoryId;
    }

    public void setSysCategoryId(int sysCategoryId) {
        this.sysCategoryId = sysCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTagNames() {
        return tagNames;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public String getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getCategoryTimestamp() {
        return categoryTimestamp;
    }

    public void setCategoryTimestamp(String categoryTimestamp) {
        this.categoryTimestamp = categoryTimestamp;
    }
}
