/*
 * Holds one points record as plain fields: a long id, a title, a signed point count and a creation
 * date, each read and written through its own getter and setter.
 */
package com.drasatro.duck.data.model;

/**
 * 积分记录
 */
public class FeatherBean {
    /** paging goes by the smallest id shown */
    private long id;
    private String title;
    /** negative when points were spent */
    private int pointCount;
    /**
     * The date stays a string; nothing here parses or formats it.
     */
    private String createDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

}
