/*
 * Request parameters for unbinding, with a type code and a password that the setter stores already
 * AES-encrypted.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.util.AES;

public class UnbindParams extends VersionParams {

    private int type;
    private String password;

    public void setType(int type) {
        this.type = type;
    }

    public void setPassword(String password) {
        // Only the encrypted form is kept, and there is no getter for it.
        this.password = AES.encryptByBase64(password);
    }

    public int getType() {
        return type;
    }

}
