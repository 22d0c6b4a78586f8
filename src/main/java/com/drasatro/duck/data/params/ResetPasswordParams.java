/*
 * Carries the new password and whether the account is reached by e-mail or by phone; type stays 0
 * if it is never set.
 */
package com.drasatro.duck.data.params;

public class ResetPasswordParams extends VersionParams {
    /** 1 e-mail account, 2 phone number */
    private int type;
    private String password;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
