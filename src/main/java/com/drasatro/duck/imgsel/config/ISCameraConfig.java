package com.drasatro.duck.imgsel.config;

import java.io.Serializable;

/**
 * Options of the camera screen: whether the photo is cropped, and the crop ratio and output size.
 */
public class ISCameraConfig implements Serializable {

    public boolean needCrop;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 500;
    public int outputY = 500;
}
