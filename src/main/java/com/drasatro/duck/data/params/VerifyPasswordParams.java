/*
 * Request parameters for checking a password, which the setter stores only in AES-encrypted form.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.util.AES;

public class VerifyPasswordParams extends VersionParams {

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = AES.encryptByBase64(password);
    }
}
