/*
 * Carries a readedId and a type number on top of VersionParams; both default to 0 when unset,
 * since they are primitive fields.
 */
package com.drasatro.duck.data.params;

public class SetReadingParams extends VersionParams {
    private long readedId;
    private int type;

    public long getReadedId() {
        return readedId;
    }

    public void setReadedId(long readedId) {
        this.readedId = readedId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
