/*
 * Holds the inputs for one share request and a helper that writes a bitmap to a JPEG file, which
 * the platform share classes build on. A caller fills a Builder through chained setters, passes it
 * to a subclass constructor, and the subclass reads the Builder's fields through mBuilder when
 * share() or shareImage() runs. saveImage returns the written file's path, which subclasses turn
 * into a Uri on API levels below 29.
 */
package com.drasatro.duck.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.drasatro.duck.util.IO;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BaseShare {
    /**
     * Subclasses read the Builder's package-private fields through this reference, which works
     * because they sit in the same package.
     */
    public Builder mBuilder;

    BaseShare(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * Saves at JPEG quality 100, the top of the 0 to 100 range Bitmap.compress accepts.
     */
    static String saveImage(Bitmap bitmap) {
        return saveImage(bitmap, 100);
    }


    /**
     * Returns null if an exception is thrown while saving. The files go under
     * external storage, so this path is only used below API 29.
     */
    static String saveImage(Bitmap bmp, int qualty) {
        String path = null;
        FileOutputStream fos = null;
        try {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/com.drasatro.duck/share/";
            File appDir = new File(dir);
            // If the directory cannot be made, opening the stream below throws and the catch turns
            // the result into null.
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // Each file is named after the current time in milliseconds plus .jpg.
            path = dir + System.currentTimeMillis() + ".jpg";
            fos = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, qualty, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        } finally {
            // Runs on every exit, so the stream is released even when compress or flush throws
            // before the explicit close.
            IO.close(fos);
        }
        return path;
    }

    public abstract boolean share();

    /**
     *  图片类型分享，支持本地文件
     */
    public abstract void shareImage();


    /**
     * Fluent holder of the share inputs; each setter returns this so calls chain. The constructor
     * sets isShareImage to true, so subclasses send the bitmap as an image whenever one is set
     * unless isShareImage(false) is called.
     */
    public static final class Builder {
        public Bitmap bitmap;
        String url;
        String title;
        String content;
        String imageUrl;
        boolean isShareApp;
        boolean isShareImage;
        Activity mActivity;
        int resId;
        int thumbResId;
        int itemIcon;
        String itemTitle;

        public Builder(Activity activity) {
            this.mActivity = activity;
            this.isShareImage = true;
        }

        public Builder resId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder itemIcon(int itemIcon) {
            this.itemIcon = itemIcon;
            return this;
        }

        public Builder itemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        public Builder thumbResId(int thumbResId) {
            this.thumbResId = thumbResId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder isShareApp(boolean isShareApp) {
            this.isShareApp = isShareApp;
            return this;
        }

        public Builder isShareImage(boolean isShareImage) {
            this.isShareImage = isShareImage;
            return this;
        }
    }
}
