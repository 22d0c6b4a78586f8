/*
 * Carries a localIds string for the bills and a capitalAccountTimestamp string, both set through
 * plain setters on top of VersionParams.
 */
package com.drasatro.duck.data.params;

public class DeleteBillsParams extends VersionParams {
    private String localIds;

    private String capitalAccountTimestamp;

    public String getLocalIds() {
        return localIds;
    }

    public void setLocalIds(String localIds) {
        this.localIds = localIds;
    }

    public String getCapitalAccountTimestamp() {
        return capitalAccountTimestamp;
    }

    public void setCapitalAccountTimestamp(String capitalAccountTimestamp) {
        this.capitalAccountTimestamp = capitalAccountTimestamp;
    }
}
