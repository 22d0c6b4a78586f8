/*
 * Request parameters for user info, filling aab and phoneIMEI from the device at construction, the
 * same way RegisterParams does, with lastUseDate set by the caller.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.util.DeviceUtils;
import com.drasatro.duck.util.DuckUtils;
import com.drasatro.duck.util.MD5;

public class UserInfoParams extends VersionParams {

    private String aab, phoneIMEI, lastUseDate;

    public UserInfoParams() {
        // aab has no accessor here, so it keeps this MD5 of DuckUtils.getSHA1() for the object's
        // lifetime.
        this.aab = MD5.getMD5(DuckUtils.getSHA1());
        this.phoneIMEI = DeviceUtils.getIDFA();
    }

    public String getPhoneIMEI() {
        return phoneIMEI;
    }

    public void setPhoneIMEI(String phoneIMEI) {
        this.phoneIMEI = phoneIMEI;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }
}
