package com.drasatro.duck.imgsel.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the image picker: where photos and crops go, and copying picked images.
 */
public class FileUtils {

    /**
     * The app's external cache folder when storage is mounted, otherwise its internal cache folder.
     */
    public static String createRootPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Creates the file and its missing parent folders; true when the file exists afterwards.
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtils.e(e.toString());
            return false;
        }
    }

    /**
     * Deletes the files inside the folder at path, keeping the folder.
     */
    public static void clearDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                clearDir(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    /**
     * Copies the image at source (a content:// Uri string or a file path) to targetPath; from
     * Android Q on shared storage can only be read through the content resolver.
     */
    public static boolean copyFileSourceAndroidQ(Context context, String source, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (source.startsWith("content://")) {
                in = context.getContentResolver().openInputStream(Uri.parse(source));
            } else {
                in = new FileInputStream(source);
            }
            if (in == null) return false;
            out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(e.toString());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
