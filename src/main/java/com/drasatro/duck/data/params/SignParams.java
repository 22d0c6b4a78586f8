/*
 * Carries a userHead string on top of the fields inherited from VersionParams.
 */
package com.drasatro.duck.data.params;

public class SignParams extends VersionParams {
    private String userHead;

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

}
