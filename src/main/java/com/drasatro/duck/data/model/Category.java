/*
 * Represents a category belonging to an account book, with a display name, colour, icon, sort key,
 * a parent link for sub-categories and sync bookkeeping. It is serializable and cloneable and
 * prints itself as a short HTML line. For the developer debug table it reads rows through the
 * category DAO, filtered by CategoryDBHelper.getUserCondition, and writes edits back through
 * CategoryDBHelper.update. Identity rests on localId: hashCode and Category-to-Category equality
 * both use it, while a TCategory is matched by its id against sysCategoryId. The child fields are
 * not set by the constructor and stay null or zero until their setters run.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.CategoryDBHelper;
import com.drasatro.duck.util.DataStatusUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@DebugTable(titleName = "分类")
public class Category extends VersionParams implements IPrintHtml, IDebugMethod<Category>, Serializable, Cloneable, Sortable {

    /**
     * Fixed so that serialized Category objects stay readable across builds; changing it makes
     * previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4475037557834677757L;

    @DebugCell(name = "ID", maxLength = 6, order = 1)
    private String localId;

    @DebugCell(name = "系统ID", maxLength = 6, order = 2)
    private long sysCategoryId;

    @DebugCell(name = "账本ID", maxLength = 6, order = 3)
    private String accountBookId;

    //名字
    @DebugCell(name = "名称", order = 4)
    private String name;

    //颜色
    @DebugCell(name = "颜色", order = 5)
    private String colorHex;

    //图标 icon
    @DebugCell(name = "图标ID", order = 6)
    private long iconId;

    //标签
    private String tagNames;

    //属性
    @DebugCell(name = "属性", order = 7)
    private int attribute;

    @DebugCell(name = "guid", maxLength = 6, order = 8)
    private String userGuid;

    //排序
    @DebugCell(name = "排序", width = 100, order = 9)
    private String sort;

    //日期
    @DebugCell(name = "修改时间", width = 100, order = 10)
    private String updateDate;

    //同步时间戳 最后同步时间
    private String syncTimestamp;

    //分类时间戳
    private String categoryTimestamp;

    /**
     * Holds another category's localId; nothing in this class looks up or checks that link.
     */
    @DebugCell(name = "父分类ID", maxLength = 6, order = 5)
    private String localParentId;

    // 是否删除
    @DebugCell(name = "是否删除", order = 11)
    private int isDelete;

    // 数据状态
    @DebugCell(name = "数据状态", order = 12)
    private int dataStatus;

    // 用于展示预算的金额。
    private double budgetAmount;

    // 用于标识子类个数。
    private int childCount;

    // 用于标识子类数据。
    private Category child;

    // 用于标识子类数据。
    private List<Category> childList;

    // 用于展示的子类数据。
    private List<Category> childShowList;

    /**
     * Parameter order differs from field order, with userGuid third and accountBookId ninth, so
     * callers must match arguments by position with care. categoryTimestamp, childCount, child,
     * childList and childShowList are left null or zero.
     */
    public Category(String localId, long sysCategoryId, String userGuid, String name, String colorHex, long iconId, String tagNames, int attribute, String accountBookId, String localParentId, String sort, String updateDate, String syncTimestamp, int isDelete, int dataStatus, double budgetAmount) {
        this.localId = localId;
        this.sysCategoryId = sysCategoryId;
        this.userGuid = userGuid;
        this.name = name;
        this.colorHex = colorHex;
        this.iconId = iconId;
        this.tagNames = tagNames;
        this.attribute = attribute;
        this.accountBookId = accountBookId;
        this.localParentId = localParentId;
        this.sort = sort;
        this.updateDate = updateDate;
        this.syncTimestamp = syncTimestamp;
        this.isDelete = isDelete;
        this.dataStatus = dataStatus;
        this.budgetAmount = budgetAmount;
    }

    public Category() {
    }

    public String getLocalId() {
        return this.localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public long getSysCategoryId() {
        return this.sysCategoryId;
    }

    public void setSysCategoryId(long sysCategoryId) {
        this.sysCategoryId = sysCategoryId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColorHex() {
        return this.colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public String getTagNames() {
        return this.tagNames;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public int getAttribute() {
        return this.attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public String getAccountBookId() {
        return this.accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    @Override
    public String getSort() {
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Never returns null: an unset timestamp reads as an empty string, while the field itself
     * stays null.
     */
    public String getSyncTimestamp() {
        return this.syncTimestamp == null ? "" : this.syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getUserGuid() {
        return this.userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public int getDataStatus() {
        return this.dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public int getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getCategoryTimestamp() {
        return categoryTimestamp;
    }

    public void setCategoryTimestamp(String categoryTimestamp) {
        this.categoryTimestamp = categoryTimestamp;
    }

    public long getIconId() {
        return this.iconId;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }

    public double getBudgetAmount() {
        return this.budgetAmount;
    }

    public void setBudgetAmount(double budgetAmount) {
        this.budgetAmount = budgetAmount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public Category getChild() {
        return child;
    }

    public void setChild(Category child) {
        this.child = child;
    }


    public List<Category> getChildList() {
        return childList;
    }

    public void setChildList(List<Category> childList) {
        this.childList = childList;
    }

    public List<Category> getChildShowList() {
        return childShowList;
    }

    public void setChildShowList(List<Category> childShowList) {
        this.childShowList = childShowList;
    }

    /**
     * Hashes only localId, which keeps it consistent with Category-to-Category equals; every
     * category with a null localId gets the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(localId);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Category){
            Category item = (Category) obj;
            // Two categories that both have a null localId are equal. If only this one is null,
            // item.getLocalId().equals(null) is false, and if only item's is null, the check below
            // is skipped. Example: ids "c1" and "c1" are equal, while "c1" and null are not.
            if (item.localId == null && localId == null) {
                return true;
            }
            if (item.localId != null && item.getLocalId().equals(getLocalId())) {
                return true;
            }
            return false;
        }
        // A TCategory is compared by its id against this sysCategoryId, which is boxed for the
        // equals call; localId plays no part in this branch.
        if (obj instanceof TCategory) {
            TCategory item = (TCategory) obj;
            return item.getId().equals(getSysCategoryId());
        }
        return false;
    }

    /**
     * Copies through Object.clone, so the copy is shallow: child, childList and childShowList are
     * shared with the original. If cloning throws, the stack trace is printed and null is
     * returned.
     */
    @Override
    public Category clone() {
        Category category = null;
        try {
            category = (Category) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return category;
    }

    @Override
    public String toHtmlString() {
        StringBuilder builder = new StringBuilder();
        // localId and accountBookId must be non-null and at least 6 characters long, or substring
        // throws. Only their last 6 characters are printed; for example, localId "abcdef123456"
        // shows as "123456".
        String shortLocalId = localId.substring(localId.length() - 6);
        String dataStatusStr = DataStatusUtils.toString(dataStatus);
        String shortAid = accountBookId.substring(accountBookId.length() - 6);
        builder.append("<font color=\"#FFFFFF\">（ ID【 ").append(shortLocalId).append("\t】 ")
                .append("状态【").append(dataStatusStr).append("】 ")
                .append("所属【").append(shortAid).append("\t】 ")
                .append("名称【").append(name).append("】 ）</font>");
        return builder.toString();
    }

    /**
     * Does not return every row: it lists only categories matching
     * CategoryDBHelper.getUserCondition, independent of this instance's fields.
     */
    @Override
    public List<Category> getDebugData() {
        return App.getCategoryDao()
                .queryBuilder()
                .where(CategoryDBHelper.getUserCondition())
                .list();
    }

    /**
     * Edits made in the debug table are written back through CategoryDBHelper.update.
     */
    @Override
    public void updateData(Category item) {
        CategoryDBHelper.update(item);
    }

    public String getLocalParentId() {
        return localParentId;
    }

    public void setLocalParentId(String localParentId) {
        this.localParentId = localParentId;
    }
}
