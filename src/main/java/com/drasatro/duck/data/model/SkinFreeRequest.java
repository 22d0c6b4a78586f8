package com.drasatro.duck.data.model;

/**
 * How a skin is unlocked for free, kept as JSON in SkinBean.freeRequest.
 */
public class SkinFreeRequest {
    private String title;
    private String content;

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

}
