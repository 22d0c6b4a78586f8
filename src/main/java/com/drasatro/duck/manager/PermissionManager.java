/*
 * Gathers runtime-permission checks and requests for storage, images, camera, audio, phone state,
 * calendar and overlay drawing behind static helpers. The has* methods answer at once. The
 * request* methods start an EasyPermissions request under a fixed request code and keep the
 * caller's listener in a static field, and onPermissionsGranted later maps that code back to the
 * field. The check* methods combine both: they call the listener straight away when access is
 * held, and otherwise show an explanatory dialog or go directly to a request. On API 33 and up the
 * image paths use READ_MEDIA_IMAGES, while older releases use the external-storage pair.
 */
package com.drasatro.duck.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.drasatro.duck.feature.dialog.dialogs.AppDialog;
import com.drasatro.duck.permission.DuckPermissionManager;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Every member is static, so pending listeners are shared across the app and only one listener per
 * request kind is held at a time. A new request of the same kind replaces the stored listener.
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";

    /**
     * Request codes passed to EasyPermissions. onPermissionsGranted compares against these values
     * to pick the listener, so each must stay distinct.
     */
    public static final int PERMISSION_STORAGE_CODE = 10001;
    public static final int PERMISSION_CAMERA_CODE = 10002;
    public static final int PERMISSION_RECORD_CODE = 10003;
    public static final int PERMISSION_READ_PHONT_STATE_CODE = 10004;
    public static final int PERMISSION_CALENDAR_CODE = 10005;
    public static final int PERMISSION_READ_IMAGE_CODE = 10006;

    /**
     * Rationale texts handed to EasyPermissions together with the matching request code.
     */
    public static final String PERMISSION_STORAGE_MSG = "请开启【读取手机存储】，否则无法使用该功能";
    public static final String PERMISSION_CAMERA_MSG = "请开启【拍照权限】，否则无法使用该功能";
    public static final String PERMISSION_RECORD_MSG = "请开启【录音权限】，否则无法使用该功能";
    public static final String PERMISSION_READ_PHONT_STATE_MSG = "请开启【获取设备状态】，否则无法使用该功能";
    public static final String PERMISSION_READ_IMAGE_MSG = "请开启【相册权限】，否则无法使用该功能";
    public static final String PERMISSION_CALENDAR_MSG = "请开启【读写日历中的日程信息】，否则无法使用该功能";

    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Below API 33, camera access also covers both external-storage permissions, so
     * hasCameraPermission requires all three.
     */
    public static final String[] PERMISSION_CAMERA = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static final String[] PERMISSION_RECORD_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] PERMISSION_READ_PHONT_STATE = {
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] PERMISSION_CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Used by hasReadImagePermission and requestReadImagePermission at every SDK level. The
     * storage and camera helpers, by contrast, ask for READ_MEDIA_IMAGES only on API 33 and up.
     */
    public static final String[] PERMISSION_READ_IMAGE = {
            Manifest.permission.READ_MEDIA_IMAGES,
    };

    /**
     * Written by requestFloatWindowPermission and read by onFlatWindowCallback.
     */
    private static OnCallbackPermissionListener mFloatWindowPermissionListener;

    /**
     * Pending callbacks for the EasyPermissions requests, one per request code. Each is written by
     * its request* method and run by onPermissionsGranted. Nothing here clears them, so a later
     * grant with the same code runs whichever listener was stored last.
     */
    static OnGrantedListener mOnStorageGrantedListener;
    static OnGrantedListener mOnCameraGrantedListener;
    static OnGrantedListener mOnRecordAudioGrantedListener;
    static OnGrantedListener mOnReadPhoneStateGrantedListener;
    static OnGrantedListener mOnReadMediaGrantedListener;
    static OnGrantedListener mOnCalendarGrantedListener;

    /**
     * Returns false instead of failing when context is null. Otherwise it returns true only if
     * every permission in perms is granted.
     */
    public static boolean hasPermissions(Context context, @NonNull String... perms) {
        if (context == null) {
            return false;
        }
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static boolean hasStoragePermission(Context context) {
        // From API 33, READ_MEDIA_IMAGES replaces the external-storage pair for reading images, so
        // only that single permission is checked on those releases.
        if (Build.VERSION.SDK_INT >= 33) {
            return hasPermissions(context, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            return hasPermissions(context, PERMISSION_STORAGE);
        }
    }

    public static boolean hasCameraPermission(Context context) {
        // Requires CAMERA plus READ_MEDIA_IMAGES on API 33 and up, and CAMERA plus both
        // external-storage permissions below it.
        if (Build.VERSION.SDK_INT >= 33) {
            return hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            return hasPermissions(context, PERMISSION_CAMERA);
        }
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermissions(context, PERMISSION_RECORD_AUDIO);
    }

    public static boolean hasReadPhontStatePermission(Context context) {
        return hasPermissions(context, PERMISSION_READ_PHONT_STATE);
    }

    public static boolean hasCalendarPermission(Context context) {
        return hasPermissions(context, PERMISSION_CALENDAR);
    }

    public static boolean hasReadImagePermission(Context context) {
        return hasPermissions(context, PERMISSION_READ_IMAGE);
    }

    public static boolean hasFloatWindowPermission(Context context) {
        // Settings.canDrawOverlays exists from API 23, so older releases always report false here.
        if (Build.VERSION.SDK_INT >= 23)
            return Settings.canDrawOverlays(context);
        else return false;
    }

    /**
     * Opens the system overlay settings screen for this package with request code 0 and keeps the
     * listener for onFlatWindowCallback. Below API 23 nothing is started and the stored listener
     * is left unchanged. The parameter has the same name as the static field, which is why the
     * assignment is class-qualified.
     */
    public static void requestFloatWindowPermission(Activity activity, OnCallbackPermissionListener mFloatWindowPermissionListener) {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 0);
            PermissionManager.mFloatWindowPermissionListener = mFloatWindowPermissionListener;
        }
    }

    /**
     * A null activity returns without storing the listener. Both branches use
     * PERMISSION_STORAGE_CODE, so the grant reaches the same listener whichever permission set was
     * requested.
     */
    public static void requestStoragePermission(Activity activity, OnGrantedListener onGrantedListener) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_STORAGE_MSG, PermissionManager.PERMISSION_STORAGE_CODE, Manifest.permission.READ_MEDIA_IMAGES);
            mOnStorageGrantedListener = onGrantedListener;
        } else {
            EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_STORAGE_MSG, PermissionManager.PERMISSION_STORAGE_CODE, PERMISSION_STORAGE);
            mOnStorageGrantedListener = onGrantedListener;
        }

    }

    /**
     * Example: on API 32 this asks for WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE and CAMERA
     * under code 10002. Once they are granted, onPermissionsGranted(10002, ...) runs the listener
     * stored here.
     */
    public static void requestCameraPermission(Activity activity, OnGrantedListener onGrantedListener) {
        if (Build.VERSION.SDK_INT >= 33) {
            EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_CAMERA_MSG, PermissionManager.PERMISSION_CAMERA_CODE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
            mOnCameraGrantedListener = onGrantedListener;
        } else {
            EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_CAMERA_MSG, PermissionManager.PERMISSION_CAMERA_CODE, PermissionManager.PERMISSION_CAMERA);
            mOnCameraGrantedListener = onGrantedListener;
        }

    }
    /**
     * Requests READ_MEDIA_IMAGES under code 10006 with no check of the SDK level.
     */
    public static void requestReadImagePermission(Activity activity, OnGrantedListener onGrantedListener) {
        EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_READ_IMAGE_MSG, PermissionManager.PERMISSION_READ_IMAGE_CODE, PermissionManager.PERMISSION_READ_IMAGE);
            mOnReadMediaGrantedListener = onGrantedListener;
    }

    /**
     * Follows the same pattern as the other requests: it asks under its own code, then stores the
     * listener that onPermissionsGranted runs for that code.
     */
    public static void requestRecordAudioPermission(Activity activity, OnGrantedListener onGrantedListener) {
        EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_RECORD_MSG,
                PermissionManager.PERMISSION_RECORD_CODE, PermissionManager.PERMISSION_RECORD_AUDIO);
        mOnRecordAudioGrantedListener = onGrantedListener;
    }

    public static void requestReadPhoneStatePermission(Activity activity, OnGrantedListener onGrantedListener) {
        EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_READ_PHONT_STATE_MSG,
                PermissionManager.PERMISSION_READ_PHONT_STATE_CODE, PermissionManager.PERMISSION_READ_PHONT_STATE);
        mOnReadPhoneStateGrantedListener = onGrantedListener;
    }

    public static void requestCalendarPermission(Activity activity, OnGrantedListener onGrantedListener) {
        EasyPermissions.requestPermissions(activity, PermissionManager.PERMISSION_CALENDAR_MSG,
                PermissionManager.PERMISSION_CALENDAR_CODE, PermissionManager.PERMISSION_CALENDAR);
        mOnCalendarGrantedListener = onGrantedListener;
    }

    /**
     * Sends a completed grant to the listener stored for requestCode. The perms list is accepted
     * but never read, and an unknown code or a null listener does nothing. The log line prints the
     * storage listener whatever the code is.
     */
    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        TLog.e(TAG, "onPermissionsGranted::" + requestCode + "\t" + mOnStorageGrantedListener);
        if (requestCode == PERMISSION_STORAGE_CODE) {
            if (mOnStorageGrantedListener != null) {
                mOnStorageGrantedListener.onPermissionsGranted();
            }
        } else if (requestCode == PERMISSION_CAMERA_CODE) {
            if (mOnCameraGrantedListener != null) {
                mOnCameraGrantedListener.onPermissionsGranted();
            }
        } else if (requestCode == PERMISSION_RECORD_CODE) {
            if (mOnRecordAudioGrantedListener != null) {
                mOnRecordAudioGrantedListener.onPermissionsGranted();
            }
        } else if (requestCode == PERMISSION_READ_PHONT_STATE_CODE) {
            if (mOnReadPhoneStateGrantedListener != null) {
                mOnReadPhoneStateGrantedListener.onPermissionsGranted();
            }
        } else if (requestCode == PERMISSION_CALENDAR_CODE) {
            if (mOnCalendarGrantedListener != null) {
                mOnCalendarGrantedListener.onPermissionsGranted();
            }
        } else if (requestCode == PERMISSION_READ_IMAGE_CODE) {
            if (mOnReadMediaGrantedListener != null) {
                mOnReadMediaGrantedListener.onPermissionsGranted();
            }
        }
    }

    /**
     * Checks a single permission through ContextCompat. Unlike hasPermissions, it has no guard
     * against a null context.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Acts only on API 33 and up; on older releases the listener is never called. If
     * READ_MEDIA_IMAGES is already held it reports onGranted at once. Otherwise it shows a dialog
     * whose two actions either report onCancel or start an XXPermissions request.
     */
    public static void checkImagePermissionV2(Activity context, OnCallbackPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (DuckPermissionManager.hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES)) {
                listener.onGranted();
            } else {
                AppDialog.INSTANCE.showMessageDialog(context, Gravity.CENTER, "", "", "", "",
                        false, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                listener.onCancel();
                                // Function0<Unit> needs a return value from Java, so null is
                                // returned.
                                return null;
                            }
                        }, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                XXPermissions.with(context).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(@NonNull List<String> permissions, boolean all) {

                                        // A partial grant returns silently, so onGranted runs only
                                        // when every requested permission was granted.
                                        if (!all) {
                                            return;
                                        }
                                        listener.onGranted();
                                    }

                                    @Override
                                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                                        // never means the user chose not to be asked again, so the
                                        // app's permission settings page is opened for a manual
                                        // grant. An ordinary denial only shows a toast. The
                                        // listener's onDenied is not called on either path.
                                        if (never) {
                                            ToastUtils.showToast(context, "被永久拒绝授权，请手动授予权限");
                                            XXPermissions.startPermissionActivity(context, permissions);
                                        } else {
                                            ToastUtils.showToast(context, "获取图片权限失败");
                                        }
                                    }
                                });
                                return null;
                            }
                        });
            }
        }
    }

    /**
     * Takes one of two routes by SDK level. On API 33 and up it checks READ_MEDIA_IMAGES through
     * hasStoragePermission and, after a dialog, requests it with XXPermissions. Older releases
     * defer to checkStoragePermission and its EasyPermissions flow.
     */
    public static void checkImagePermission(Activity context, OnCheckPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (PermissionManager.hasStoragePermission(context)) {
                listener.onGranted();
                return;
            }
            // One dialog action does nothing and leaves the listener uncalled. The other starts
            // the system request.
            AppDialog.INSTANCE.showMessageDialog(context, Gravity.CENTER, "记账鸭申请获取相册读取权限", "点击申请，在下方弹窗中选择允许后，您可以在记账鸭内正常使用查看和选择图片的能力，以及保存图片和文件到系统",
                    "申请", "取消", false,
                    () -> null,
                    () -> {
                        XXPermissions.with(context).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {

                                // Uses the same all-granted rule as checkImagePermissionV2.
                                if (!all) {
                                    return;
                                }
                                listener.onGranted();
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                if (never) {
                                    ToastUtils.showToast(context, "被永久拒绝授权，请手动授予权限");
                                    XXPermissions.startPermissionActivity(context, permissions);
                                } else {
                                    ToastUtils.showToast(context, "获取图片权限失败");
                                }
                            }
                        });
                        return null;
                    });
        } else {
            PermissionManager.checkStoragePermission(context, listener);
        }
    }

    /**
     * The grant comes back later through onPermissionsGranted with PERMISSION_STORAGE_CODE. That
     * call runs the wrapper below, which forwards to listener.onGranted.
     */
    public static void checkStoragePermission(Activity activity, OnCheckPermissionListener listener) {
        if (PermissionManager.hasStoragePermission(activity)) {
            listener.onGranted();
        } else {
            AppDialog.INSTANCE.showMessageDialog(activity, Gravity.CENTER, "记账鸭申请获取文件存储权限", "点击申请，在下方弹窗中选择允许后，您可以在记账鸭内正常使用查看和选择图片的能力，以及保存图片和文件到系统",
                    "申请", "取消", false,
                    () -> null,
                    () -> {
                        PermissionManager.requestStoragePermission(activity, new OnGrantedListener() {
                            @Override
                            public void onPermissionsGranted() {
                                TLog.e(TAG, "checkStoragePermission onPermissionsGranted");
                                listener.onGranted();
                            }
                        });
                        return null;
                    });
        }
    }

    /**
     * Shows an explanatory dialog before the request. listener::onGranted adapts this listener to
     * OnGrantedListener, since both interfaces have one no-argument method.
     */
    public static void checkCameraPermission(Activity activity, OnCheckPermissionListener listener) {
        if (PermissionManager.hasCameraPermission(activity)) {
            listener.onGranted();
        } else {
            AppDialog.INSTANCE.showMessageDialog(activity, Gravity.CENTER, "记账鸭申请获取摄像头权限", "点击申请，在下方弹窗中选择允许后，您可以在记账鸭内拍摄和选择照片用于修改头像、添加图片。",
                    "申请", "取消", false,
                    () -> null,
                    () -> {
                        PermissionManager.requestCameraPermission(activity, listener::onGranted);
                        return null;
                    });
        }
    }

    /**
     * Unlike the storage and camera checks, no dialog is shown first. The request goes straight to
     * EasyPermissions with its rationale text.
     */
    public static void checkReadPhoneStatePermission(Activity activity, OnCheckPermissionListener listener) {
        if (PermissionManager.hasReadPhontStatePermission(activity)) {
            listener.onGranted();
        } else {
            PermissionManager.requestReadPhoneStatePermission(activity, listener::onGranted);
        }
    }

    /**
     * The grant reaches the listener through onPermissionsGranted with PERMISSION_RECORD_CODE.
     */
    public static void checkRecordAudioPermission(Activity activity, OnCheckPermissionListener listener) {
        if (PermissionManager.hasRecordAudioPermission(activity)) {
            listener.onGranted();
        } else {
            PermissionManager.requestRecordAudioPermission(activity, listener::onGranted);
        }
    }

    /**
     * The grant reaches the listener through onPermissionsGranted with PERMISSION_CALENDAR_CODE.
     */
    public static void checkCalendarPermission(Activity activity, OnCheckPermissionListener listener) {
        if (PermissionManager.hasCalendarPermission(activity)) {
            listener.onGranted();
        } else {
            PermissionManager.requestCalendarPermission(activity, listener::onGranted);
        }
    }

    /**
     * Rechecks canDrawOverlays instead of reading any result code, then reports granted or denied
     * to the listener stored by requestFloatWindowPermission. That request must have run first on
     * API 23 or later, because the field is used without a null check.
     */
    public static void onFlatWindowCallback(Context context) {
        if (PermissionManager.hasFloatWindowPermission(context)) {
            mFloatWindowPermissionListener.onGranted();
        } else {
            mFloatWindowPermissionListener.onDenied();
        }
    }

    /**
     * Callback for the request* methods, run from onPermissionsGranted.
     */
    public interface OnGrantedListener {
        void onPermissionsGranted();
    }

    /**
     * Callback for the check* methods. It has no denial hook, so callers hear only about grants.
     */
    public interface OnCheckPermissionListener {
        void onGranted();
    }

    /**
     * Callback with three outcomes. onDenied is reported by onFlatWindowCallback, and onCancel by
     * the dialog in checkImagePermissionV2.
     */
    public interface OnCallbackPermissionListener {
        void onGranted();

        void onDenied();

        void onCancel();
    }

}
