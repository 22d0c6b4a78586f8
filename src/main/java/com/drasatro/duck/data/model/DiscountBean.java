/*
 * Request object for coupon calls that carries a user guid, a payment source, the device model and
 * a notification id, in addition to whatever VersionParams holds.
 */
package com.drasatro.duck.data.model;

import com.drasatro.duck.common.Common;
import com.drasatro.duck.data.params.VersionParams;

/**
 * 优惠券的服务端对象
 */

public class DiscountBean extends VersionParams {
    String userGuid;
    /**
     * Each new instance starts at 16, so callers only call setPayFrom for a different source.
     */
    int payFrom     = 16;
    /**
     * Filled once per instance at construction from Common.getDeviceName(), not re-read when the
     * getter is called.
     */
    String phoneModel = Common.getDeviceName();
    int notificationId;//消息id
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public int getPayFrom() {
        return payFrom;
    }

    public void setPayFrom(int payFrom) {
        this.payFrom = payFrom;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
