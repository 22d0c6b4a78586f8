/*
 * Uploads files to Qiniu cloud storage through one shared UploadManager, after getting an upload
 * token from the server via ApiService.qiniuOperation. Every upload method first calls getToken,
 * which caches the first token it receives in a static field and passes it to a listener. The
 * upload then gets its manager from getUploadManager and uploads with that token. putAvatar
 * uploads asynchronously under a freshly generated key and reports to a Qiniu completion handler.
 * syncPutFile and syncPutEnclosure block inside the token callback and report to an
 * OnUploadListener, sharing one volatile cancellation flag that each resets at start and cancel
 * sets.
 */
package com.drasatro.duck.manager;

import com.drasatro.duck.common.Constants;
import com.drasatro.duck.data.model.Enclosure;
import com.drasatro.duck.data.model.ResultBean;
import com.drasatro.duck.data.model.Token;
import com.drasatro.duck.data.params.QiniuOperationParams;
import com.drasatro.duck.net.ApiService;
import com.drasatro.duck.net.HttpHelper;
import com.drasatro.duck.util.MD5Util;
import com.drasatro.duck.util.TLog;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.AsyncRun;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QiniuManager {

    private static final String TAG = "QiniuManager";
    private static UploadManager uploadManager;
    /** System property naming the upload host ("host:port"), set by the backend stand-in; unset, Qiniu's own zones. */
    public static final String PROPERTY_UP_HOST = "duck.upload.host";
    /**
     * Host the cached manager was built for; null while it uses the default zones.
     */
    private static String upHost;

    /**
     * 上传头像到七牛云
     * @param filePath 文件路径
     * @param handler
     */
    public static void putAvatar(final String filePath, final UpCompletionHandler handler) {

        // The callback runs on an io thread after a fresh fetch, or at once on the caller's thread
        // when a token is cached, so this body may run on either.
        getToken(new OnTokenListener() {
            @Override
            public void responseToken(Token token) {
                // A new time-and-random key per call, so repeated avatar uploads of one file get
                // distinct object names unless the millisecond and random number both repeat.
                String newImageKey = getFileKey(filePath);

                UploadManager uploadManager = getUploadManager();

                File file = new File(filePath);
                // No custom params, MIME type or progress handler, and the signal always answers
                // false, so cancel() has no effect on avatar uploads.
                UploadOptions uploadOptions = new UploadOptions(null,
                        null,
                        false,
                        null, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {//上传是否被取消。
                        return false;
                    }
                });
                /**
                 * 参数说明：file：要上传的文件    newImageKey:上传到七牛后的文件名    token完整的上传Token
                 * handler ：上传完后的返回结果（上传成功或失败）  uploadOptions：上传的参数（为空）
                 */
                uploadManager.put(file, newImageKey, token.getUserUpToken(), handler, uploadOptions);
            }

            // Runs only when the token request fails; the handler then gets the local path as key
            // and null for both the ResponseInfo and the response JSON.
            @Override
            public void failed() {
                // As an upload's own result, the handler hears of the failure on the main thread.
                AsyncRun.runInMain(() -> handler.complete(filePath, null, null));
            }
        });
    }


    /**
     * 同步上传文件
     *
     * @param id
     * @param file
     * @param onUploadListener
     */
    public static void syncPutFile(String id, File file, final OnUploadListener onUploadListener) {
        // Cleared before the token request so an earlier cancel() does not stop this upload; a
        // cancel() made before this line is lost.
        isCancelled = false;
        TLog.e("logcat","getToken");
        getToken(new OnTokenListener() {
            @Override
            public void responseToken(Token token) {
                // Custom upload variables: the local id, file type "1", and a check value that
                // MD5Util.getMD5Only derives from the id and that same type.
                Map<String, String> map = new HashMap<>();
                map.put("x:localId", id);
                map.put("x:fileType", "1");
                map.put("x:dtoken", MD5Util.getMD5Only(id, "1"));
                UploadManager uploadManager = getUploadManager();
                // Blocks until the upload ends; the object key is the bare file name, so two files
                // with the same name target the same key.
                ResponseInfo responseInfo = uploadManager.syncPut(file, file.getName(), token.getPictureToken(),
                        new UploadOptions(map, null, false,
                                null, new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {

                                        // Polled by the uploader during the transfer; after
                                        // cancel() sets the flag the upload stops with a non-OK
                                        // response and so reaches failed().
                                        return isCancelled;
                                    }
                                }));
                TLog.e("logcat","responseToken："+responseInfo.isOK());
                // isOK() alone decides the outcome; the full response text is logged only on
                // failure.
                if (responseInfo.isOK()) {
                    onUploadListener.success();
                } else {
                    TLog.e("logcat", responseInfo.toString());
                    onUploadListener.failed();
                }
            }

            @Override
            public void failed() {
                // The token request failed, so no upload was attempted.
                onUploadListener.failed();
            }
        });

    }

    /***
     * 同步上传附件
     *
     * @param enclosure
     * @param onUploadListener
     */

    public static void syncPutEnclosure(Enclosure enclosure, final OnUploadListener onUploadListener) {
        isCancelled = false;
        getToken(new OnTokenListener() {
            @Override
            public void responseToken(Token token) {
                Map<String, String> map = new HashMap<>();
                map.put("x:localId", enclosure.getLocalId());
                map.put("x:fileType", "1");
                map.put("x:dtoken", MD5Util.getMD5Only(enclosure.getLocalId(), "1"));
                UploadManager uploadManager = getUploadManager();
                // The local path is Constants.PATH_IMAGE joined to the file name by plain
                // concatenation, which adds no separator; the same file name is the object key.
                ResponseInfo responseInfo = uploadManager.syncPut(
                        new File(Constants.PATH_IMAGE.concat(enclosure.getFileName())),
                        enclosure.getFileName(),
                        token.getPictureToken(),
                        new UploadOptions(map, null, false,
                                null, new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {

                                        return isCancelled;
                                    }
                                }));
                if (responseInfo.isOK()) {
                    onUploadListener.success();
                } else {
                    TLog.e("logcat", responseInfo.toString());
                    onUploadListener.failed();
                }
            }

            @Override
            public void failed() {
                onUploadListener.failed();
            }

        });
    }

    /**
     * Volatile so a cancel() on one thread is seen by the upload thread polling the signal.
     */
    private static volatile boolean isCancelled;

    /***
     * 取消上传
     */

    public static void cancel() {
        isCancelled = true;
    }

    /**
     * Reuses the cached manager, rebuilding only when none exists or the host property differs
     * from upHost. Example: a default build, then the property set to one host gives a rebuild
     * with a fixed zone; the same value next call reuses it; a different host rebuilds again;
     * clearing the property keeps the fixed-zone manager because host is null.
     */
    public static UploadManager getUploadManager() {

        String host = System.getProperty(PROPERTY_UP_HOST);
        if (uploadManager == null || (host != null && !host.equals(upHost))) {
            // Files above the 1 MB threshold go up in 512 KB pieces, so a 3 MB file goes in six;
            // timeouts are in seconds.
            Configuration.Builder builder = new Configuration.Builder()
                    .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                    .putThreshhold(1024 * 1024)    // 启用分片上传阀值
                    .connectTimeout(10)           // 链接超时（秒）
                    .responseTimeout(60);         // 服务器响应超时（秒）
            if (host != null) {
                // A FixedZone holding only this host sends every upload there.
                builder.zone(new FixedZone(new String[]{host}));
            }
            // Recorded so a later call can tell whether the property changed.
            upHost = host;
            uploadManager = new UploadManager(builder.build());
        }

        return uploadManager;
    }

    /**
     * Once fetched it is kept for the life of the process; nothing in this class clears it, so the
     * first token serves every later upload.
     */
    private static Token token;

    /**
     * 获取七牛云的上传token，没有缓存时向服务器请求
     */
    public static void getToken(final OnTokenListener completionHandler) {

        // Fetches only when nothing is cached; calls made before the first response arrives each
        // start their own request.
        if (token == null) {

            // subscribeOn with no observeOn, so onNext and onError, and with them the listener
            // callbacks, run on an RxJava io thread.
            HttpHelper.getService(ApiService.class)
                    .qiniuOperation(new QiniuOperationParams())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResultBean<Token>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error leaves the cache empty, so the next call requests again.
                            TLog.e("logcat","e:"+e.getMessage());
                            if (completionHandler != null) {
                                completionHandler.failed();
                            }
                        }

                        @Override
                        public void onNext(ResultBean<Token> resultBean) {
                            // Cached before the listener is told, so later calls skip the request.
                            token = resultBean.getResult();
                            if (completionHandler != null) {
                                completionHandler.responseToken(token);
                            }
                        }
                    });
        } else {
            if (completionHandler != null) {
                // Cached path: the listener runs synchronously on the caller's thread, so a
                // synchronous upload then blocks that thread.
                completionHandler.responseToken(token);
            }
        }

    }

    /**
     * With no listener this only fills an empty cache; with a token already cached it does
     * nothing.
     */
    public static void refreshToken() {
        getToken(null);
    }

    /**
     * 获取上传文件key
     *
     * @param imgName 文件名
     * @return
     */
    private static String getFileKey(String imgName) {
        // Builds the key as millis + "A" + a random number in [100000, 1099999] + the extension
        // from the last dot of the file name, e.g. "1700000000000A523417.png". A file name without a
        // dot gets ".jpg".
        String dateStr = System.currentTimeMillis() + "";
        dateStr += "A";
        int randomInt = (int) (Math.random() * 1000000 + 100000);
        dateStr += randomInt;
        // Only the base name is searched for a dot, so "/a.b/photo" gets ".jpg" while "IMG.1.png"
        // gets ".png".
        String baseName = new File(imgName).getName();
        String fileType = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : ".jpg";
        return dateStr + fileType;
    }

    /**
     * responseToken gets the cached or fetched token; failed is called only when the token request
     * errors.
     */
    public interface OnTokenListener {
        void responseToken(Token token);

        void failed();
    }

    /**
     * success follows an OK upload response; failed follows a non-OK response or a failed token
     * request.
     */
    public interface OnUploadListener {
        void success();

        void failed();
    }

}
