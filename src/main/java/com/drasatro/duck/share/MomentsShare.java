/*
 * Shares to the WeChat timeline scene, reusing the API handle and the webpage sender of
 * WeChatShare. share() takes the image path when image sharing is on and a bitmap is set, and
 * otherwise sends a webpage card with the timeline scene. The image path saves the bitmap to a
 * file, turns the path into a Uri that WeChat is granted read access to, then decodes the saved
 * file through Glide so a small thumbnail is attached before the request is sent.
 */
package com.drasatro.duck.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drasatro.duck.App;
import com.drasatro.duck.util.IO;
import com.drasatro.duck.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.io.FileOutputStream;

public class MomentsShare extends WeChatShare {
    /**
     * Hides WeChatShare.APP_ID only for code that names it through this class; the API handle is
     * created in the parent constructor from the parent's constant.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public MomentsShare(Builder builder) {
        super(builder);
    }

    @Override
    public boolean share() {
        if (mBuilder.isShareImage && mBuilder.bitmap != null) {
            shareImage();
        } else {
            wechatShare(SendMessageToWX.Req.WXSceneTimeline);
        }
        // Returns true at once, although on the image path the request is sent later from a Glide
        // callback.
        return true;
    }

    @Override
    public void shareImage() {
        try {
            // Any exception from saving or sending is printed, and the user is told the share failed.
            shareFile();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(mBuilder.mActivity, "分享失败");
        }


    }


    /**
     * A static method with the same signature as BaseShare.saveImage, so it hides that one and the
     * unqualified call in shareFile resolves here.
     */
    static String saveImage(Bitmap bmp, int qualty) {
        String path = null;
        FileOutputStream fos = null;
        try {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/com.drasatro.duck/share/";
            File appDir = new File(dir);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            path = dir + System.currentTimeMillis() + ".jpg";
            fos = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, qualty, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        } finally {
            IO.close(fos);
        }
        return path;
    }

    private void shareFile() {
        String path = "";
        // From API 29 the bitmap is handed to ShareHelper and the returned string is later parsed
        // as a Uri; below that saveImage writes it to external storage.
        if(Build.VERSION.SDK_INT >= 29){
            path = ShareHelper.INSTANCE.saveBitmap(App.getAppContext(),mBuilder.bitmap,System.currentTimeMillis() + ".jpg","com.guyin.focus/save/");
        }else {
            path = saveImage(mBuilder.bitmap, 100);
        }

        Uri cameraUri = null;
        if(Build.VERSION.SDK_INT >= 29){
            cameraUri = Uri.parse(path);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(mBuilder.mActivity, "com.drasatro.duck.provider", new File(path));
            } else {
                cameraUri = Uri.fromFile(new File(path));
            }
        }

        // WeChat's package gets read access before the request names this Uri as the image path.
        mBuilder.mActivity.grantUriPermission("com.tencent.mm", cameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        WXImageObject wxImage = new WXImageObject();
        wxImage.setImagePath(cameraUri.toString());
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImage;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so its response can be told apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // Glide decodes the saved file at 10x10 pixels to serve as the thumbnail; the request is
        // sent only from onResourceReady, so it goes out after decoding and not when the load
        // fails.
        Glide.with(mBuilder.mActivity).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                msg.setThumbImage(resource);
                // sendReq returns false when the SDK does not accept the request; that case shows
                // a toast.
                boolean isSend = wxAPI.sendReq(req);
                if (!isSend) {
                    ToastUtils.showToast(mBuilder.mActivity, "图片过大，建议保存图片到相册");
                }
                // Returning false lets Glide go on to deliver the bitmap to its target as usual.
                return false;
            }
        }).into(10, 10);
    }



}
