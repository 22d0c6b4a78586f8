/*
 * Request parameters carrying an isTouchId flag as an int, plus the inherited version fields.
 */
package com.drasatro.duck.data.params;

public class UpdateIsTouchIDParams extends VersionParams{

    private int isTouchId;

    public int getIsTouchId() {
        return isTouchId;
    }

    public void setIsTouchId(int isTouchId) {
        this.isTouchId = isTouchId;
    }
}
