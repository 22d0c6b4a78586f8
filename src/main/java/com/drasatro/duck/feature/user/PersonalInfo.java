/*
 * Carries six string values for one list entry, each read and written through its own getter and
 * setter with no checks. Being Serializable lets the whole object travel in an Intent extra.
 */
package com.drasatro.duck.feature.user;

import java.io.Serializable;

/**
 * One entry of the personal-information list, passed to PersonalDetailActivity as a Serializable extra.
 */
public class PersonalInfo implements Serializable {

    /**
     * Every field starts null, and its getter returns null until the matching setter has run.
     */
    private String name;
    private String target;
    private String scene;
    private String collect;
    private String detail;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
