/*
 * Maps a dataStatus code to a short label for the developer panel's log.
 */
package com.drasatro.duck.util;

import com.drasatro.duck.data.enums.DataStatus;

/**
 * 数据状态（dataStatus）的文字说明，用于开发者面板的日志
 */
public class DataStatusUtils {

    public static String toString(int dataStatus) {
        switch (dataStatus) {
            case DataStatus.SYNCED:
                return "正常";
            case DataStatus.LOCAL:
                return "未登录";
            case DataStatus.ADD:
                return "新增";
            case DataStatus.UPDATE:
                return "已更新";
            case DataStatus.DELETE:
                return "已删除";
            case DataStatus.UPLOADING:
                return "上传中";
            default:
                // An unknown code comes back as its number, for example 99 gives "99".
                return String.valueOf(dataStatus);
        }
    }
}
