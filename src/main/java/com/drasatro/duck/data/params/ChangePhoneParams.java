/*
 * Request body carrying the new phone number, with the fields inherited from VersionParams.
 */
package com.drasatro.duck.data.params;

public class ChangePhoneParams extends VersionParams {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
