/*
 * Shares to a WeChat chat through the WeChat Open SDK and handles the callbacks the SDK passes
 * back. The constructor creates the API handle for APP_ID and hands the activity's intent to
 * handleIntent with this object as handler, so onReq or onResp can run from that intent. share()
 * sends the bitmap as an image when image sharing is on and one is set, and otherwise a webpage
 * card built by wechatShare. The timeline sharer subclass reuses wxAPI and wechatShare with the
 * timeline scene. Results arrive later: onResp maps three error codes to toasts.
 */
package com.drasatro.duck.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class
WeChatShare extends BaseShare implements IWXAPIEventHandler{

    private static final String TAG = "WeChatShare";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Protected so the timeline subclass can send its requests through the same handle.
     */
    protected IWXAPI wxAPI;

    public WeChatShare(Builder builder) {
        super(builder);
        wxAPI = WXAPIFactory.createWXAPI(builder.mActivity, APP_ID, false);
        // If the activity's intent carries a WeChat callback, the SDK dispatches it to onReq or
        // onResp on this object.
        wxAPI.handleIntent(builder.mActivity.getIntent(), this);
    }


    @Override
    public boolean share() {
        if (mBuilder.isShareImage && mBuilder.bitmap!=null){
            shareImage();
        }else {
            wechatShare(SendMessageToWX.Req.WXSceneSession);
        }
        // Returns false on both branches; the real outcome is reported later through onResp.
        return false;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // A request arriving from WeChat is answered by sending the webpage card to the chat
        // scene.
        wechatShare(SendMessageToWX.Req.WXSceneSession);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        TLog.e(TAG, "base resp:" + baseResp.errStr);
        TLog.e(TAG, "base resp:" + baseResp.errCode);
        // Only the denied, cancelled and OK codes show a toast; any other code is only logged
        // above.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.showToast(mBuilder.mActivity, "分享失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showToast(mBuilder.mActivity, "取消分享");
                break;
            case BaseResp.ErrCode.ERR_OK:
                ToastUtils.showToast(mBuilder.mActivity, "分享成功");
                break;
        }

    }

    /**
     * Builds a webpage card from the builder's URL, title and content and sends it to the given
     * scene. The thumbnail is decoded from resources each time: any nonzero thumbResId selects the
     * ic_active_free_bill mipmap, zero selects the launcher icon.
     */
    void wechatShare(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mBuilder.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (mBuilder.thumbResId != 0) {
            msg.setThumbImage(BitmapFactory.decodeResource(mBuilder.mActivity.getResources(), R.mipmap.ic_active_free_bill));
        } else {
            msg.setThumbImage(BitmapFactory.decodeResource(mBuilder.mActivity.getResources(), R.mipmap.ic_launcher));
        }
        msg.title = mBuilder.title;
        msg.description = mBuilder.content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any scene value other than chat becomes timeline, so only these two scenes are ever
        // sent.
        req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // The boolean result of sendReq is not read here; delivery is reported later through
        // onResp.
        wxAPI.sendReq(req);
    }

    @Override
    public void shareImage() {
        String path = "";
        // From API 29 the bitmap is saved through ShareHelper and its returned string parsed as a
        // Uri; below that saveImage writes the JPEG to external storage.
        if(Build.VERSION.SDK_INT >= 29){
            path = ShareHelper.INSTANCE.saveBitmap(App.getAppContext(),mBuilder.bitmap,System.currentTimeMillis() + ".jpg","com.guyin.focus/save/");
        }else {
            path = saveImage(mBuilder.bitmap, 100);
        }
        // A failed save (null path) ends the share with a message.
        if (TextUtils.isEmpty(path)) { ToastUtils.showToast(mBuilder.mActivity, "分享失败"); return; }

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

        // WeChat's package is granted read access before the request names this Uri as the image
        // path.
        mBuilder.mActivity.grantUriPermission("com.tencent.mm", cameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        WXImageObject wxImage = new WXImageObject();
        wxImage.setImagePath(cameraUri.toString());
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImage;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so its response can be matched.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Glide decodes the saved file at 10x10 pixels as the thumbnail, and the request is sent
        // only once that decode succeeds in onResourceReady; a failed load sends nothing.
        Glide.with(mBuilder.mActivity).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                msg.setThumbImage(resource);
                // sendReq returns false when the SDK does not accept the request, and that case
                // shows a toast.
                boolean isSend = wxAPI.sendReq(req);
                if (!isSend) {
                    ToastUtils.showToast(mBuilder.mActivity, "图片过大，建议保存图片到相册");
                }
                // Returning false lets Glide deliver the bitmap to its target as usual.
                return false;
            }
        }).into(10, 10);
    }
}
