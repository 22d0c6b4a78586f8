/*
 * Carries one shareCode string in a request that also inherits the VersionParams fields.
 */
package com.drasatro.duck.data.params;

public class ShareCodeParams extends VersionParams {
    private String shareCode;

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

}
