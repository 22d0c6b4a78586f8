package com.drasatro.duck.data.model;

public class Order {
    /** the order type paid: the plan number, or plan number and 1 for the offer price */
    private int payType;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

}
