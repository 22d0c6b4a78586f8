/*
 * Shares to QQ through the Tencent SDK, following the same steps as the QZone sharer but without
 * any cflag extra. share() takes the image path when image sharing is on and a bitmap exists, and
 * otherwise sends a link share from initShare. The image path saves the bitmap, builds a Uri for
 * it, maps that Uri back to a filesystem path and passes it to shareToQQ. As its own IUiListener,
 * the class turns the SDK's complete, error and cancel callbacks into toasts on the builder's
 * activity.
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

public class TencentQQShare extends BaseShare implements IUiListener {

    public static final String APP_ID = "YOUR_QQ_APP_ID";

    private static final String APP_KEY = "YOUR_QQ_APP_KEY";
    private Tencent tencent;

    public TencentQQShare(Builder builder) {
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
            tencent.shareToQQ(mBuilder.mActivity, params, this);
        }
        // Returns true at once; the result is reported later through the IUiListener callbacks.
        return true;
    }

    @Override
    public void shareImage() {
        String path = "";
        // From API 29 the bitmap goes to ShareHelper and the returned string is parsed as a Uri;
        // below that saveImage writes it under external storage.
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
        // QQ's package is granted read access before the share request refers to the image.
        mBuilder.mActivity.grantUriPermission("com.tencent.mobileqq", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Tencent.setIsPermissionGranted(true);
        // The SDK receives a filesystem path rather than the Uri; the value is null when a content
        // Uri has no DATA column value, and is passed on as is.
        String locUrl = getRealFilePath(mBuilder.mActivity,uri);
        Bundle params = new Bundle();
        params.putString("imageLocalUrl",locUrl );
        params.putString("appName", mBuilder.title);
        // req_type 5 here, against 1 in initShare, with only the local path and app name set.
        params.putInt("req_type", 5);
        tencent.shareToQQ(mBuilder.mActivity, params, this);
    }

    /**
     * Turns a Uri into a filesystem path: a missing or file scheme returns the Uri's path part, a
     * content Uri is queried for the first row's MediaStore DATA column, and any other scheme, a
     * null cursor, an empty result or a missing column give null.
     */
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
                // Closed on both outcomes of moveToFirst, so an empty result does not leave the
                // cursor open.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Builds the link share bundle with req_type 1 from the builder's title, content, URL and
     * image URL; imageLocalUrl holds an int resource id, and isShareApp only adds appName.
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
        ToastUtils.showToast(mBuilder.mActivity, "成功分享");
    }

    @Override
    public void onError(UiError uiError) {
        // Logs the SDK's message, detail and code, tab-separated, before the failure toast.
        TLog.e("saveBitmap", "uiError:" + uiError.errorMessage + "\t" + uiError.errorDetail + "\t" + uiError.errorCode);
        ToastUtils.showToast(mBuilder.mActivity, "分享失败");
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(mBuilder.mActivity, "分享取消");
    }

    /**
     * Warnings from the SDK are not acted on.
     */
    @Override
    public void onWarning(int i) {

    }
}
