/*
 * Carries an account cancellation: phone or e-mail for the account, a code, the password and a
 * free-text reason. All are strings that this class neither checks nor requires.
 */
package com.drasatro.duck.data.params;

public class UserCancelParams extends VersionParams {
    /**
     * phone and email are separate fields, and the code comment ties code to the e-mail path, so a
     * phone request can leave code null.
     */
    private String phone;
    private String email;
    /** sent on the e-mail path only; the phone path checks it through the SMS service */
    private String code;
    private String password;
    /**
     * reason is plain text; null is accepted here.
     */
    private String reason;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
