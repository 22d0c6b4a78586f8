package com.drasatro.duck.imgsel.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A media folder of the picker: its images and the cover (albumPath) shown in the folder list.
 */
public class Folder {
    public String name;
    public String path;
    public String albumPath;
    public List<Image> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
