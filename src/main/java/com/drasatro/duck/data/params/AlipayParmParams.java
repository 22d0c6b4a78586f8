/*
 * Holds an order type, a payment source and an expansion id. It also holds a platform code fixed
 * at 2 and the device name read when the object is built.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.common.Common;

public class AlipayParmParams extends VersionParams {
    private int OrderType;
    private int payFrom;
    private int platform = 2;
    /**
     * Read once per instance from Common.getDeviceName() during construction; no setter changes it
     * afterwards.
     */
    private String phoneModel = Common.getDeviceName();
    private int expansionId;

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int OrderType) {
        this.OrderType = OrderType;
    }

    public void setPayFrom(int payFrom) {
        this.payFrom = payFrom;
    }

    public int getPayFrom() {
        return payFrom;
    }

    public int getExpansionId() {
        return expansionId;
    }

    public void setExpansionId(int expansionId) {
        this.expansionId = expansionId;
    }
}
