/*
 * Adds a dataTo value fixed at 2 to VersionParams; it has a getter but no setter.
 */
package com.drasatro.duck.data.params;

public class DataToParams extends VersionParams {
    private int dataTo = 2;

    public int getDataTo() {
        return dataTo;
    }
}
