/*
 * Shares to QQ through the Tencent SDK, putting cflag 1 into the bundle on both share paths.
 * share() takes the image path when image sharing is on and a bitmap exists, and otherwise sends a
 * link share built by initShare. The image path saves the bitmap, turns the path into a Uri, maps
 * that Uri back to a filesystem path for the SDK and sends it as a local image. The class is its
 * own IUiListener, so the SDK's complete, error and cancel callbacks show toasts through the
 * builder's activity.
 */
package com.drasatro.duck.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class QZoneShare extends BaseShare implements IUiListener {
    private static final String TAG = "QZoneShare";

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private Tencent tencent;

    public QZoneShare(Builder builder) {
        super(builder);
        // One SDK instance per share object, created for APP_ID with the application context.
        tencent = Tencent.createInstance(APP_ID, builder.mActivity.getApplicationContext());

    }

    @Override
    public boolean share() {
        if (mBuilder.isShareImage && mBuilder.bitmap!=null){
            shareImage();
        }else {
            Bundle params = initShare();
            // open the QZone share dialog directly
            params.putInt("cflag", 1);
            tencent.shareToQQ(mBuilder.mActivity, params, this);
        }
        // Returns true at once; the outcome arrives later through the IUiListener callbacks below.
        return true;
    }


    @Override
    public void shareImage() {
        String path = "";
        // From API 29 the bitmap is handed to ShareHelper and the result is parsed as a Uri; below
        // that saveImage writes a JPEG to external storage.
        if(Build.VERSION.SDK_INT >= 29){
            path = ShareHelper.INSTANCE.saveBitmap(App.getAppContext(),mBuilder.bitmap,System.currentTimeMillis() + ".jpg","com.guyin.focus/save/");
        }else {
            path = saveImage(mBuilder.bitmap, 100);
        }
        // An empty or null path ends the share with a message.
        if (TextUtils.isEmpty(path)) { ToastUtils.showToast(mBuilder.mActivity, "分享失败"); return; }

        Uri uri = null;
        if(Build.VERSION.SDK_INT >= 29){
            uri = Uri.parse(path);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mBuilder.mActivity, "com.drasatro.duck.provider", new File(path));
            } else {
                uri = Uri.fromFile(new File(path));
            }
        }
        // QQ's package gets read access to the Uri before the SDK is asked to share it.
        mBuilder.mActivity.grantUriPermission("com.tencent.mobileqq", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Tencent.setIsPermissionGranted(true);
        // The SDK is given a plain path, not the Uri; this may be null when a content Uri yields
        // no DATA value, and it is still put into the bundle.
        String locUrl = getRealFilePath(mBuilder.mActivity,uri);
        Bundle params = new Bundle();
        params.putString("imageLocalUrl",locUrl );
        params.putString("appName", mBuilder.title);
        // Uses req_type 5 instead of the 1 set in initShare, with only the local path and app name
        // filled in.
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        tencent.shareToQQ(mBuilder.mActivity, params, this);
    }

    public static String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Builds the link share bundle with req_type 1 from the builder's title, content, URL and
     * remote image URL; imageLocalUrl is stored as an int resource id, and isShareApp only adds
     * appName on top.
     */
    private Bundle initShare(){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mBuilder.title);
        params.putString("summary", mBuilder.content);
        params.putString("targetUrl", mBuilder.url);
        params.putString("imageUrl", mBuilder.imageUrl);
        params.putInt("imageLocalUrl", R.mipmap.ic_launcher);
        if (mBuilder.isShareApp) {
            params.putString("appName", mBuilder.title);
            params.putInt("imageLocalUrl", R.mipmap.ic_launcher);
        }
        return params;
    }

    @Override
    public void onComplete(Object o) {
        ToastUtils.showToast(mBuilder.mActivity, "分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        // The SDK's error message is logged before the failure toast.
        TLog.e(TAG, "uiError:" + uiError.errorMessage);
        ToastUtils.showToast(mBuilder.mActivity, "分享失败");
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(mBuilder.mActivity, "取消分享");
    }

    /**
     * Warnings from the SDK are not acted on.
     */
    @Override
    public void onWarning(int i) {

    }


}
