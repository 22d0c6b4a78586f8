package com.drasatro.duck.data.model;

import com.drasatro.duck.data.params.VersionParams;

import java.util.List;

/**
 * 批量编辑请求对象
 * type 1 uploads new rows (dataStatus 2), 2 edited rows (dataStatus 3). syncTimestamp is the
 * largest one stored locally, so the answer also carries the server changes made after it.
 */
public class EditBean<T> extends VersionParams {
    private int type;
    private String syncTimestamp;
    private List<T> targetList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public List<T> getTargetList() {
        return targetList;
    }

    public void setTargetList(List<T> targetList) {
        this.targetList = targetList;
    }
}
