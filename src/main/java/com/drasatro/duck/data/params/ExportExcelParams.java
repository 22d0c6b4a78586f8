/*
 * Describes one export request: which account book, which date range and which address receives
 * the workbook, plus two 0/1 flags for time of day and images. The dates stay strings, so their
 * format and whether the range is inclusive are settled outside this class.
 */
package com.drasatro.duck.data.params;

public class ExportExcelParams extends VersionParams {
    private String accountBookId;
    /** where the backend mails the workbook */
    private String email;
    private String startDate;
    private String endDate;
    /** 1 writes the time of day as well as the date */
    private int isPreciseTime;
    /** 1 adds the bills' images */
    private int isExportImage;

    public String getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The flags are ints rather than booleans, so an unset flag is sent as 0, which means off.
     */
    public int getIsPreciseTime() {
        return isPreciseTime;
    }

    public void setIsPreciseTime(int isPreciseTime) {
        this.isPreciseTime = isPreciseTime;
    }

    public int getIsExportImage() {
        return isExportImage;
    }

    public void setIsExportImage(int isExportImage) {
        this.isExportImage = isExportImage;
    }

}
