/*
 * Request body for changing the account's e-mail: the new address plus the code sent to it, next
 * to the fields inherited from VersionParams.
 */
package com.drasatro.duck.data.params;

public class ChangeEmailParams extends VersionParams {
    private String email;
    /** the code sent to the new address */
    private String code;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
