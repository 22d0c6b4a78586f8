/*
 * Request parameters carrying a share count, held as a string, plus the inherited version fields.
 */
package com.drasatro.duck.data.params;

public class ShareCountParams extends VersionParams {

    private String shareCount;

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }
}
