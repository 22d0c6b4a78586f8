package com.drasatro.duck.data.model;

/**
 * A running activity shown by the floating entry on the home screen.
 */
public class ActiveBean {
    private long id;
    /** 0 once the user has read it */
    private int isShow;
    private String imgUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

}
