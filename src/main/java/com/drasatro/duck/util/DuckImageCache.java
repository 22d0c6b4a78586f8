/*
 * Keeps images in an "images" folder under the app's internal files directory and hands out either
 * a local path or a remote URL. getIconPath, getImagePath and getAvatar return the cached file
 * when it exists. Otherwise they return the URL, start a background download into the cache, and a
 * later call finds the file. Icon and image names are prefixed with the current user's domains.
 * DL_POOL holds URLs whose download has started and not finished, and startDownload skips any URL
 * already in it. Saving and deleting are limited to paths that resolve inside the cache folder.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.common.UserHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 缓存图片到指定文件夹
 * file:///data/user/0/xxxxx/files/images/xxx.jpg 图片
 */
public final class DuckImageCache {
    /** 下载队列 */
    private static final Map<String, String> DL_POOL = new HashMap<>();

    private DuckImageCache() {
        super();
    }

    static {
        // Creates the folder the first time the class is used, before any method runs, so
        // App.getApp() must already be available.
        createImageCache(App.getApp());
    }

    private static void createImageCache(Context context) {
        String path = String.format("%s/images/", context.getFilesDir().getPath());
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static String getImageCache() {
        return App.getApp().getFilesDir() + "/images/";
    }

    /** 判断文件是否位于图片缓存目录内 */
    private static boolean isInImageCache(File file) {
        try {
            // Canonical paths resolve ".." and symlinks, so a name like "../x.jpg" is rejected.
            // The trailing separator stops a sibling folder such as "images2" from matching. An
            // IOException counts as outside.
            String base = new File(getImageCache()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /** 判断图片是否已下载 */
    public static boolean isFileExists(String file) {
        return !TextUtils.isEmpty(file) && new File(file).exists();
    }

    /** 获取文件名后缀，包括点 */
    public static String getFileSuffix(String fileName) {
        // Defaults to ".jpg" when there is no dot. "a.b.png" gives ".png", the text from the last
        // dot.
        String suffix = ".jpg";
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            suffix = fileName.substring(fileName.lastIndexOf("."));
        }
        return suffix;
    }

    /** 获取文件名 */
    public static String getFileName(String filePath) {
        String fileName = "";
        if (!TextUtils.isEmpty(filePath)) {
            // A path with a backslash is cut after the last backslash, and otherwise after the
            // last slash. A name with no separator is returned whole, so ".../u/42.png" gives
            // "42.png".
            if (filePath.contains("\\")) {
                fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);
            } else {
                if (filePath.lastIndexOf("/") < 0) {
                    fileName = filePath;
                } else {
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                }
            }
        }
        return fileName;
    }

    public static String getUuid() {
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        return String.valueOf(UUID.randomUUID())
                .replaceAll("-", "");
    }

    private static String getIconDomain() {
        // Returns "" with no user or no domain. Otherwise it returns the domain, adding a trailing
        // slash if missing so a name can be appended directly.
        if (UserHelper.getInstance().getUser() == null) {
            return "";
        }

        String domain = UserHelper.getInstance().getUser().getIconDomain();
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        if (domain.endsWith("/")) {
            return domain;
        } else {
            return domain + "/";
        }
    }

    private static String getImageDomain() {
        if (UserHelper.getInstance().getUser() == null) {
            return "";
        }

        String domain = UserHelper.getInstance().getUser().getImageDomain();
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        if (domain.endsWith("/")) {
            return domain;
        } else {
            return domain + "/";
        }
    }

    /** 获取IconPath，不存在返回url，顺便下载图标 */
    public static String getIconPath(final String icon) {
        // icon serves as a relative name both under the cache folder and under the icon domain.
        // With no domain, the returned URL is just the name.
        final String filePath = getImageCache() + icon;
        String url = "";
        if (isFileExists(filePath)) {
            url = filePath;
        } else {
            // 开始下载
            url = getIconDomain() + icon;
            // The URL is returned at once while the download runs, and calls after it finishes get
            // the local path.
            startDownload(url, icon);
        }
        return url;
    }

    /** 获取ImagePath，不存在返回url，顺便下载图标 */
    public static String getImagePath(final String image) {
        final String filePath = getImageCache() + image;
        String url = "";
        if (isFileExists(filePath)) {
            url = filePath;
        } else {
            // 开始下载
            url = getImageDomain() + image;
            startDownload(url, image);
        }
        return url;
    }

    /** 获取头像，不存在返回去下载 */
    public static String getAvatar(final String avatar) {
        // Avatars arrive as full URLs and only the last path segment names the cached file, so two
        // URLs ending in the same name share one cache entry.
        final String fileName = getFileName(avatar);
        final String filePath = getImageCache() + fileName;
        if (isFileExists(filePath)) {
            return filePath;
        } else {
            startDownload(avatar, fileName);
        }
        return avatar;
    }

    private static void startDownload(final String url, final String fileName) {
        // The entry is removed on success and on failure, so a failed download is retried on the
        // next lookup.
        if (DL_POOL.containsKey(url)) {
            return;
        }
        File saveFile = new File(getImageCache() + fileName);
        // Refuses names that would resolve outside the cache folder, before any request is made.
        if (!isInImageCache(saveFile)) {
            return;
        }
        DL_POOL.put(url, url);
        DownloadManager.download(url, saveFile, new DownloadManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File saveFile) {
                DL_POOL.remove(url);
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onDownloading(float progress) {}

            @Override
            public void onDownloadFailed(Exception e) {
                DL_POOL.remove(url);
            }
        });
    }

    private static boolean deleteFile(String filePathAndName) {
        File file = new File(filePathAndName);
        // Only regular files are deleted; directories and missing paths return false.
        if (file.isFile() && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return true;
        }
        return false;
    }

    /** 删除图片 */
    public static void deleteImage(final String uri) {
        if (TextUtils.isEmpty(uri)) return;
        String path = getImageCache() + uri;
        // The same containment check as downloads, so uri cannot reach files outside the cache.
        if (!isInImageCache(new File(path))) return;
        deleteFile(path);
    }

    public static String getLocalIconPath(String iconName) {
        // Builds the path whether or not the file exists.
        return getImageCache() + iconName;
    }
}
