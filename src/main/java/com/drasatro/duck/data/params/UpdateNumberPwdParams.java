/*
 * Request parameters carrying a privacy password string, stored as given with no encryption.
 */
package com.drasatro.duck.data.params;

public class UpdateNumberPwdParams extends VersionParams {

    private String privacyPwd;

    public String getPrivacyPwd() {
        return privacyPwd;
    }

    public void setPrivacyPwd(String privacyPwd) {
        this.privacyPwd = privacyPwd;
    }

}
