/*
 * Request parameters carrying a gesture password string, stored exactly as given, plus the
 * inherited version fields.
 */
package com.drasatro.duck.data.params;

public class UpdateGesturePwdParams extends VersionParams {

    private String gesturePwd;

    public String getGesturePwd() {
        return gesturePwd;
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

}
