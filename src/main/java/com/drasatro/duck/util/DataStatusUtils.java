package com.drasatro.duck.util;

/**
 * 数据状态（dataStatus）的文字说明，用于开发者面板的日志
 */
public class DataStatusUtils {

    public static String toString(int dataStatus) {
        switch (dataStatus) {
            case 0:
                return "正常";
            case 1:
                return "未登录";
            case 2:
                return "新增";
            case 3:
                return "已更新";
            case 4:
                return "已删除";
            case 5:
                return "上传中";
            default:
                return String.valueOf(dataStatus);
        }
    }
}
