/*
 * Event holding two flags, VIP open and capital changed, each settable after construction.
 */
package com.drasatro.duck.event;

public class ResponseUserInfo {
    private boolean isOpenVIP, isChangedCapital;

    /**
     * Leaves both flags false, which is the boolean default.
     */
    public ResponseUserInfo() {

    }

    public ResponseUserInfo(boolean isOpenVIP) {
        this.isOpenVIP = isOpenVIP;
    }

    public boolean isOpenVIP() {
        return isOpenVIP;
    }

    public void setOpenVIP(boolean openVIP) {
        isOpenVIP = openVIP;
    }

    public boolean isChangedCapital() {
        return isChangedCapital;
    }

    public void setChangedCapital(boolean changedCapital) {
        isChangedCapital = changedCapital;
    }
}
