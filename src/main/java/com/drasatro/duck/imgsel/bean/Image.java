package com.drasatro.duck.imgsel.bean;

/**
 * An image of the picker. Two images are equal when they have the same path, so a selection
 * survives a reload of the media list.
 */
public class Image {
    /** file path, or the content URI on Android Q and later */
    public String path;
    public String name;
    /** 0 is the camera cell, any other value an image */
    public int id;
    public boolean select;

    public Image() {
    }

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Image)) return false;
        Image other = (Image) o;
        return path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

}
