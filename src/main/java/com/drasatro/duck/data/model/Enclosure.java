/*
 * Represents one attachment file linked to a bill, with its name, owner, sync status, size and
 * creation time. It builds a local path from Constants.PATH_IMAGE and a web URL from the image
 * domain of the user held by UserHelper. For the debug viewer it renders a short HTML summary and
 * loads its rows from the Enclosure table through EnclosureDBHelper's user condition. Two
 * instances are equal when their file names match, so sets and maps treat attachments with the
 * same name as one.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;
import com.drasatro.duck.common.Constants;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.helper.EnclosureDBHelper;
import com.drasatro.duck.util.DataStatusUtils;

import java.util.List;
import java.util.Objects;

/**
 * 附件实体类
 */
@DebugTable(titleName = "附件")
public class Enclosure implements Cloneable, IPrintHtml, IDebugMethod<Enclosure> {
    /**
     * 本地ID
     */
    @DebugCell(name = "ID", order = 1, maxLength = 6)
    private String localId;
    /**
     * 文件名
     */
    @DebugCell(name = "文件名", order = 2, width = 100)
    private String fileName;
    /**
     * 本条附件所属于某笔账单
     */
    @DebugCell(name = "账单ID", order = 3, maxLength = 6)
    private String billId;

    /**
     * 用户id
     */
    @DebugCell(name = "guid", order = 7, maxLength = 6)
    private String userGuid;

    /**
     * 当前同步的状态
     */
    @DebugCell(name = "数据状态", order = 4)
    private int dataStatus;
    /**
     * 文件类型
     */
    private int type;
    /**
     * 文件大小，单位：kb
     */
    @DebugCell(name = "大小(KB)", order = 5, width = 60)
    private int size;
    /**
     * 创建时间
     */
    @DebugCell(name = "创建时间", order = 6, width = 100)
    private String createDate;

    /**
     * @param localId    本地ID
     * @param fileName   文件名
     * @param billId     附件所属的本条账单id
     * @param dataStatus 数据状态
     * @param size       大小
     * @param createDate 创建时间
     * @param userGuid   用户GUID
     * @param type       附件类型
     */
    public Enclosure(String localId, String fileName, String billId, int dataStatus, int size, String createDate, String userGuid, int type) {
        // Assigns each argument straight to its field with no null or range checks.
        this.localId = localId;
        this.fileName = fileName;
        this.billId = billId;
        this.dataStatus = dataStatus;
        this.size = size;
        this.createDate = createDate;
        this.userGuid = userGuid;
        this.type = type;
    }

    /**
     * Leaves every String null and every int 0 until the setters are called.
     */
    public Enclosure() {
    }


    //region Get | Set
    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    //endregion

    public String getLocalUrl() {
        // No separator is inserted between the constant and the file name, and a null file name
        // makes concat throw NullPointerException.
        return Constants.PATH_IMAGE.concat(getFileName());
    }

    public String getNetUrl() {
        // Builds the URL as http, then the user's image domain, a slash and the file name; a null
        // domain or file name makes concat throw NullPointerException.
        return "http://".concat(UserHelper.getInstance().getUser()
                .getImageDomain()).concat("/").concat(getFileName());
    }

    //region IPrintHtml 接口
    @Override
    public String toHtmlString() {
        // Takes the six characters just before the last four, and needs a name of at least 10
        // characters; for the 14-character name abcdef1234.png this yields indexes 4 to 9, the
        // text ef1234.
        String fileName = this.fileName.substring(this.fileName.length() - 10, this.fileName.length() - 4);
        // The last four characters, which is .png in the same example.
        String fileType = this.fileName.substring(this.fileName.length() - 4);
        String dataStatusStr = DataStatusUtils.toString(this.dataStatus);
        // Shows only the last six characters of the bill id, so billId must be non-null and at
        // least six characters long.
        String bindId = this.billId.substring(this.billId.length() - 6);
        return "<font color=\"#FFFFFF\">" + "（文件名【 " + fileName + " \t" + fileType + "\t】 "
                + "状态【" + dataStatusStr + "】 "
                + "所属【" + bindId + "】)</font>";
    }
    //endregion

    //region 接口实现
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Enclosure enclosure = (Enclosure) o;
        // Only fileName is compared, so two records with different local ids or bill ids but the
        // same file name count as equal.
        return Objects.equals(fileName, enclosure.fileName);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps equal objects in the same
        // hash bucket.
        return Objects.hash(fileName);
    }
    //endregion

    //region 调试使用
    @Override
    public List<Enclosure> getDebugData() {
        // Queries the Enclosure table filtered by the condition
        // EnclosureDBHelper.getUserCondition() returns and hands the rows to the debug table.
        return App.getEnclosureDao().queryBuilder().where(EnclosureDBHelper.getUserCondition()).list();
    }

    @Override
    public void updateData(Enclosure value) {
    }
    //endregion
}
