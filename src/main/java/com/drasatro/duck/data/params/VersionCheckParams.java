/*
 * Version-check parameters whose type is fixed at 2 and has no setter.
 */
package com.drasatro.duck.data.params;

public class VersionCheckParams extends VersionParams {

    private int type;

    public VersionCheckParams() {
        this.type = 2;
    }

    public int getType() {
        return type;
    }


}
