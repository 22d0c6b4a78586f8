package com.drasatro.duck.data.params;

public class FeatherRecordParams extends VersionParams {
    /** id of the last record already shown, 0 for the first page */
    private long lastId;
    private int size;

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
