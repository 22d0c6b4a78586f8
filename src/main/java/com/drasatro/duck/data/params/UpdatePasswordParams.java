/*
 * Request parameters for changing a password, where both the old and the new password are
 * AES-encrypted as soon as they are set.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.util.AES;

public class UpdatePasswordParams extends VersionParams {

    private String oldPassword, newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = AES.encryptByBase64(oldPassword);
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = AES.encryptByBase64(newPassword);
    }

    /**
     * Returns the encrypted value, not the plain text passed to the setter; the same holds for
     * getNewPassword.
     */
    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

}
