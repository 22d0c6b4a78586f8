package com.drasatro.duck.permission;

/**
 * Description: 处理权限申请结果回调
 */
public interface OnHandlePermissionListener {
    /**
     * 允许
     */
    void onAllow(int code);

    /**
     * 拒绝
     */
    void onRefuse(int code);
}
