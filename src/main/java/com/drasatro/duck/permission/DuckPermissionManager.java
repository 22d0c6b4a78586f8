/*
 * Static helpers that check runtime permissions, start permission requests from an activity or
 * fragment, and route the answer to a listener. Every request method records its code in one
 * shared static field. handleResult only acts on a result carrying that same code, so only the
 * latest request made through this class is answered. Callers pass their
 * onRequestPermissionsResult arguments into handleResult.
 */
package com.drasatro.duck.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public final class DuckPermissionManager {

    private DuckPermissionManager() {
    }

    /**
     * 判断是否拥有某项权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否拥有一组中的全部权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty permissions array never enters the loop, so it counts as all granted.
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each new request overwrites this value, so results for an earlier request with a different
     * code are dropped.
     */
    private static int lastRequestCode = 0;

    /**
     * 申请某一项权限
     */
    public static void requestPermissions(Activity activity, String permission, int code) {
        lastRequestCode = code;
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permission},
                code

        );
    }

    /**
     * 申请一组权限
     */
    public static void requestPermissions(Activity activity, int code, String... permissions) {
        lastRequestCode = code;
        ActivityCompat.requestPermissions(activity, permissions, code);
    }


    /**
     * 申请一组权限
     * 给fragment用
     */
    public static void requestPermissions(Fragment fragment, int code, String... permissions) {
        lastRequestCode = code;
        // Fragment.requestPermissions delivers the answer to the fragment's own
        // onRequestPermissionsResult rather than the activity's.
        fragment.requestPermissions(permissions, code);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int code) {
        lastRequestCode = code;
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * 处理权限申请的结果
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, OnHandlePermissionListener listener) {
        // A code that differs from the last request returns without calling the listener.
        if (lastRequestCode != requestCode) {
            return;
        }
        // Every permission's result must be granted. An empty result array, as when the request
        // is cancelled, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            listener.onAllow(lastRequestCode);
        } else {
            listener.onRefuse(lastRequestCode);
        }
    }

}
