/*
 * Holds two token strings with plain accessors and no constructor, so both stay null until their
 * setters run.
 */
package com.drasatro.duck.data.model;

public class Token {
    private String userUpToken;

    private String pictureToken;

    public String getUserUpToken() {
        return userUpToken;
    }

    public void setUserUpToken(String userUpToken) {
        this.userUpToken = userUpToken;
    }

    public String getPictureToken() {
        return pictureToken;
    }

    public void setPictureToken(String pictureToken) {
        this.pictureToken = pictureToken;
    }
}
