/*
 * Holds at most one binding query. type is 1 to 4 for the email, wx, qq and phone setters, in that
 * order. Each public setter first calls the private setType, which clears all four queries, so
 * setting a second kind drops the first.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.util.AES;

public class BindParams extends VersionParams {
    private int type;
    private RegisterParams.Email emailRegisterQuery;
    private RegisterParams.Wechat wxRegisterQuery;
    private RegisterParams.QQ qqRegisterQuery;
    private RegisterParams.Phone phoneRegisterQuery;

    public RegisterParams.Email getEmailRegisterQuery() {
        return emailRegisterQuery;
    }

    private void setType(int type) {
        this.type = type;
        this.emailRegisterQuery = null;
        this.wxRegisterQuery = null;
        this.qqRegisterQuery = null;
        this.phoneRegisterQuery = null;
    }

    public int getType() {
        return type;
    }

    public void setEmailRegisterQuery(RegisterParams.Email emailRegisterQuery) {
        setType(1);
        this.emailRegisterQuery = emailRegisterQuery;
        // Replaces the caller's password in place with its AES Base64 form, so the object passed
        // in is changed. Passing the same object again encrypts the already encrypted value. A
        // null argument throws NullPointerException after type is set to 1 and the other queries
        // are cleared.
        emailRegisterQuery.password = AES.encryptByBase64(emailRegisterQuery.password);
    }

    public RegisterParams.Wechat getWxRegisterQuery() {
        return wxRegisterQuery;
    }

    public void setWxRegisterQuery(RegisterParams.Wechat wxRegisterQuery) {
        setType(2);
        this.wxRegisterQuery = wxRegisterQuery;
    }

    public RegisterParams.QQ getQqRegisterQuery() {
        return qqRegisterQuery;
    }

    public void setQqRegisterQuery(RegisterParams.QQ qqRegisterQuery) {
        setType(3);
        this.qqRegisterQuery = qqRegisterQuery;
    }

    public RegisterParams.Phone getPhoneRegisterQuery() {
        return phoneRegisterQuery;
    }

    public void setPhoneRegisterQuery(RegisterParams.Phone phoneRegisterQuery) {
        setType(4);
        this.phoneRegisterQuery = phoneRegisterQuery;
        phoneRegisterQuery.password = AES.encryptByBase64(phoneRegisterQuery.password);
    }
}
