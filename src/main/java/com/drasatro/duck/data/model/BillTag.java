/*
 * Models one tag record that is stored through BillTagDao, shown in a debug table and sorted
 * through its sort string. Most fields come from the 14-argument constructor or from setters,
 * while type and ramTagId are set only by their setters. Equality and hashing rest on localId, and
 * two tags that both lack a localId count as equal. The debug data is read from BillTagDao and
 * filtered by the current user's guid.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.BillTagDao;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.db.BillTagDBHelper;
import com.drasatro.duck.util.DataStatusUtils;

import java.util.List;

/**
 * Only fields marked with DebugCell carry a debug-table label; colorHex, groupName, syncTimestamp,
 * localParentId, type and ramTagId have none.
 */
@DebugTable(titleName = "标签")
public class BillTag extends VersionParams implements IPrintHtml, Sortable, IDebugMethod<BillTag>, Cloneable  {

    @DebugCell(name = "ID", order = 1, maxLength = 6)
    private String localId;
    @DebugCell(name = "guid", order = 2, maxLength = 6)
    private String userGuid;
    /// 名字
    @DebugCell(name = "名字", order = 3)
    private String name;
    /// 数据状态
    @DebugCell(name = "数据状态", order = 13)
    private int dataStatus;
    /// 属性
    @DebugCell(name = "属性", order = 4)
    private int attribute;
    /// 颜色HEX
    private String colorHex;
    /// 排序
    @DebugCell(name = "排序", order = 5)
    private String sort;
    /// 所属账本ID
    @DebugCell(name = "账本ID", order = 6, maxLength = 6)
    private String accountBookId;
    /// 所属组名
    private String groupName;
    /// 修改时间
    @DebugCell(name = "修改时间", order = 7, width = 100)
    private String updateDate;
    /// 创建时间
    @DebugCell(name = "创建时间", order = 8, width = 100)
    private String createDate;
    /// 同步时间戳
    private String syncTimestamp;
    /// 是否删除
    @DebugCell(name = "是否删除", order = 11)
    private int isDelete;
    /// 父id
    private String localParentId;
    /// 当前类型
    private int type;
    /// 未保存标签的临时id
    private String ramTagId;

    /**
     * Fills 14 fields; type stays 0 and ramTagId stays null until their setters run.
     */
    public BillTag(String localId, String userGuid, String name, int dataStatus, int attribute, String colorHex, String sort, String accountBookId, String groupName, String updateDate, String createDate, String syncTimestamp, int isDelete, String localParentId) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.name = name;
        this.dataStatus = dataStatus;
        this.attribute = attribute;
        this.colorHex = colorHex;
        this.sort = sort;
        this.accountBookId = accountBookId;
        this.groupName = groupName;
        this.updateDate = updateDate;
        this.createDate = createDate;
        this.syncTimestamp = syncTimestamp;
        this.isDelete = isDelete;
        this.localParentId = localParentId;
    }

    public BillTag() {

    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    /**
     * Implements Sortable by returning the raw sort string, which is not parsed here.
     */
    @Override
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getLocalParentId() {
        return localParentId;
    }

    public void setLocalParentId(String localParentId) {
        this.localParentId = localParentId;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRamTagId() {
        return ramTagId;
    }

    public void setRamTagId(String ramTagId) {
        this.ramTagId = ramTagId;
    }

    /**
     * Makes a shallow copy through super.clone; every field declared here is a String or an int,
     * so changing the clone's fields leaves the original untouched. Because the class implements
     * Cloneable, the catch branch, which would return null, is not expected to run.
     */
    @Override
    public BillTag clone() {
        BillTag billTag = null;
        try {
            billTag = (BillTag) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return billTag;
    }

    /**
     * Compares by localId and handles null: both ids null gives true, a non-null id in the
     * argument is compared with this tag's id, and a null id in the argument against a non-null
     * one gives false. For example, ids "x" and null give false whichever side holds "x", and null
     * with null gives true.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BillTag) {
            BillTag billTag = (BillTag) obj;
            if (billTag.localId == null && localId == null) {
                return true;
            }

            if (billTag.localId != null) {
                return billTag.getLocalId().equals(getLocalId());
            }

            return false;
        }

        return false;
    }

    /**
     * A null id hashes to 0, so two tags that equals treats as equal because both ids are null
     * also hash alike.
     */
    @Override
    public int hashCode() {
        return localId == null ? 0 : localId.hashCode();
    }

    /**
     * Lists the tags whose UserGuid equals the guid of BillTagDBHelper.getUser(); getUser must
     * return a non-null user, or the call throws NullPointerException.
     */
    @Override
    public List<BillTag> getDebugData() {
        return App.getBillTagDao().queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(BillTagDBHelper.getUser().getGuid()))
                .list();
    }

    @Override
    public void updateData(BillTag obj) {

    }

    /**
     * Builds a one-line HTML label from the last six characters of localId and of accountBookId,
     * the dataStatus text and the name. Both ids must be at least six characters long, or
     * substring throws StringIndexOutOfBoundsException. For example, an accountBookId of
     * "book000123" is shown as "000123".
     */
    @Override
    public String toHtmlString() {
        String shortId = localId.substring(localId.length()-6);
        String dataString = DataStatusUtils.toString(dataStatus);
        String shortBookId = accountBookId.substring(accountBookId.length()-6);

        return "<font color=\"#FFFFFF\">（ ID【 " + shortId + "\t】 " +
                "状态【" + dataString + "】 " +
                "所属【" + shortBookId + "\t】 " +
                "名称【" + name + "】 ）</font>";
    }
}
