/*
 * Records one file a user imported: its path and name, when it was imported, when the file was
 * last modified, and which earlier bill ids the import touched. Income and expense ids are kept
 * apart from transfer ids, and each group is stored twice: as one id string and as a separate int
 * count. Nothing here keeps a string and its count in step, so code that changes one must change
 * the other.
 */
package com.drasatro.duck.data.model;

/**
 * 导入文件信息保存
 */

public class ImportFile {
    private String localId;//文件id
    private String userGuid;//用户id
    private String path;//文件路径
    private String fileName;//文件名称
    private String importDate;//导入日期
    private String fileDate;//文件最后获取时间（文件修改时间）
    /**
     * Several ids share this single String; the separator between them is not defined in this
     * class.
     */
    private String ieBillIds;//支出或收入导入的旧流水id
    private String transferBillIds;//转账导入的旧流水id
    private int ieBillSize;//支出或收入导入的旧流水条数
    private int transferBillSize;//转账导入的旧流水条数

    /**
     * Takes every field in declaration order, and because each id string and its count are passed
     * separately, a mismatch between them is not caught here.
     */
    public ImportFile(String localId, String userGuid, String path, String fileName, String importDate, String fileDate, String ieBillIds, String transferBillIds, int ieBillSize, int transferBillSize) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.path = path;
        this.fileName = fileName;
        this.importDate = importDate;
        this.fileDate = fileDate;
        this.ieBillIds = ieBillIds;
        this.transferBillIds = transferBillIds;
        this.ieBillSize = ieBillSize;
        this.transferBillSize = transferBillSize;
    }

    /**
     * Leaves the strings null and both counts 0 until the setters fill them.
     */
    public ImportFile() {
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImportDate() {
        return importDate;
    }

    public void setImportDate(String importDate) {
        this.importDate = importDate;
    }

    public String getFileDate() {

        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getIeBillIds() {
        return ieBillIds;
    }

    public void setIeBillIds(String ieBillIds) {
        this.ieBillIds = ieBillIds;
    }

    public String getTransferBillIds() {
        return transferBillIds;
    }

    public void setTransferBillIds(String transferBillIds) {
        this.transferBillIds = transferBillIds;
    }

    public int getIeBillSize() {
        return ieBillSize;
    }

    public void setIeBillSize(int ieBillSize) {
        this.ieBillSize = ieBillSize;
    }

    public int getTransferBillSize() {
        return transferBillSize;
    }

    public void setTransferBillSize(int transferBillSize) {
        this.transferBillSize = transferBillSize;
    }
}
