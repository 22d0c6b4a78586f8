/*
 * Carries a wayType and a count, both as strings, so any numeric count is formatted by the caller
 * before sending.
 */
package com.drasatro.duck.data.params;

public class MedalParams extends VersionParams {
    private String wayType;
    private String count;

    public String getWayType() {
        return wayType;
    }

    public void setWayType(String wayType) {
        this.wayType = wayType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
