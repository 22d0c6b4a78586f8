/*
 * The static block runs when the class first loads, creates the image folder under the app's files
 * directory if it is missing, and keeps its absolute path with a separator appended.
 */
package com.drasatro.duck.common;

import com.drasatro.duck.util.androidcodeutil.Utils;

import java.io.File;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 图片（账单附件、账本封面、心愿、皮肤）的本地目录，以 / 结尾；文件名直接拼在后面
     */
    public static final String PATH_IMAGE;

    static {
        // Needs Utils.getApp() to return the application already.
        File dir = new File(Utils.getApp().getFilesDir(), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        PATH_IMAGE = dir.getAbsolutePath() + File.separator;
    }

    /**
     * 注册、登录与分类同步请求头 apptoken 的值：本版本的版本标识（与 VersionParams 的 versionGuid 相同）
     */
    public static final String VERSION_APP_TOKEN = "861D946EB49228CBF4CFB7F15C9D38C3";

    /**
     * 系统配置请求（SystemConfigKt）中的应用商店标识
     */
    public static final String APP_STORE_DUCK = "duck";
}
