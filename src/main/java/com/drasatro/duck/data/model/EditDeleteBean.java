/*
 * Generic batch request that pairs the VersionParams data with a list of entries of any element
 * type T.
 */
package com.drasatro.duck.data.model;

import com.drasatro.duck.data.params.VersionParams;

import java.util.List;

/**
 * 批量编辑请求对象
 */

public class EditDeleteBean<T> extends VersionParams {
    private List<T> delInfoList;

    public List<T> getDelInfoList() {
        return delInfoList;
    }

    public void setDelInfoList(List<T> delInfoList) {
        this.delInfoList = delInfoList;
    }
}
