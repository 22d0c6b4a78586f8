/*
 * File helpers for the app's cache root, creating, copying and recursive deleting. copyFile and
 * copyFileSourceAndroidQ both call createFile before opening the target and share copy for the
 * byte transfer. delete and clearDir call each other to walk directory trees.
 */
package com.drasatro.duck.util;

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
 * 文件工具
 */
public class FileUtils {
    /**
     * 应用的图片根目录（外部存储的应用私有目录，不可用时为内部缓存目录），不存在则创建
     */
    public static String createRootPath(Context context) {
        File root = null;
        // getExternalCacheDir can be null even when storage is mounted, so the internal cache dir
        // is the fallback in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalCacheDir();
        }
        if (root == null) {
            root = context.getCacheDir();
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /**
     * 创建文件（及其上级目录）
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file counts as success, so callers can reuse a target that is already
            // there.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制文件，目标已存在则覆盖
     */
    public static boolean copyFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null || !srcFile.exists()) {
            return false;
        }
        if (!createFile(destFile)) {
            return false;
        }
        // FileOutputStream truncates the existing target, which is how an existing destination
        // gets overwritten.
        try (InputStream is = new FileInputStream(srcFile); OutputStream os = new FileOutputStream(destFile)) {
            copy(is, os);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Android Q 以上外部文件不能直接读写：把 source（文件路径或 content:// 之类的 Uri 字符串）
     * 经 ContentResolver 读出，写到应用私有的 targetPath
     */
    public static boolean copyFileSourceAndroidQ(Context context, String source, String targetPath) {
        File target = new File(targetPath);
        if (!createFile(target)) {
            return false;
        }
        // Anything containing "://" is parsed as a Uri; anything else is taken as a file path and
        // wrapped as a file Uri.
        Uri uri = source.contains("://") ? Uri.parse(source) : Uri.fromFile(new File(source));
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(target)) {
            // openInputStream can return null, which counts as failure.
            if (is == null) {
                return false;
            }
            copy(is, os);
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或目录（含其内容）
     */
    public static boolean delete(File file) {
        // A null or missing file counts as already deleted and returns true.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // A directory has to be emptied first, because File.delete fails on a non-empty
            // directory.
            clearDir(file);
        }
        return file.delete();
    }

    /**
     * 清空目录下的内容，目录本身保留
     */
    public static void clearDir(String dirPath) {
        clearDir(new File(dirPath));
    }

    private static void clearDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and that leaves the
        // directory as it is.
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        // Streams are closed by the callers' try-with-resources, not here.
        os.flush();
    }
}
