/*
 * Holds the fields of one announcement as a plain bean with a getter and setter per field and no
 * logic.
 */
package com.drasatro.duck.data.model;

/**
 * 公告: shown once and then marked read (type 2).
 */
public class Announcement {
    /**
     * Until set, id and type are 0 and every String is null; nothing here validates or defaults
     * them.
     */
    private long id;
    private String title;
    private String content;
    /**
     * type is a plain int. This class enforces no range, and any meaning of its values comes from
     * the code that reads it.
     */
    private int type;
    private String url;
    private String imgUrl;
    private String leftButtonText;
    private String rightButtonText;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

}
