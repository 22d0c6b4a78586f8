/*
 * Wraps each OkHttp call so the outgoing body is AES-encrypted and resent as a form field, and the
 * JSON reply has its encrypted result field turned back into plain JSON. intercept runs encrypt,
 * passes the rebuilt request down the chain, then hands the reply to decrypt, logging how many
 * milliseconds each phase took. Requests without a body and unsuccessful replies pass through
 * untouched. The rewritten reply keeps the ResultBean shape, so callers parse it as if it had
 * never been encrypted.
 */
package com.drasatro.duck.net;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.data.model.ResultBean;
import com.drasatro.duck.util.AES;
import com.drasatro.duck.util.GsonUtil;
import com.drasatro.duck.util.RegexUtils;
import com.drasatro.duck.util.TLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hjq.toast.Toaster;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Description: 请求数据加密、响应数据解密拦截器
 */
public class DataEncryptInterceptor implements Interceptor {
    private static final String TAG = DataEncryptInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Three timestamps bracket encryption, the call and decryption, and each log line is the
        // gap between two of them in milliseconds.
        long start = System.currentTimeMillis();
        request = encrypt(request);
        long encryptCurTime = System.currentTimeMillis();
        TLog.e(TAG, "加密耗时:" + (encryptCurTime - start));
        Response response = chain.proceed(request);
        long toTime = System.currentTimeMillis();
        TLog.e(TAG, "请求耗时:" + (toTime - encryptCurTime));
        response = decrypt(response);
        long decryptTime = System.currentTimeMillis();
        TLog.e(TAG, "解密耗时:" + (decryptTime - toTime));
        return response;
    }

    /**
     * 加密
     *
     * @param request Request
     * @return Request
     */
    private Request encrypt(Request request) throws IOException {
        // A null body, as on a plain GET, skips encryption and the request is returned as it came.
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            okio.Buffer buffer = new okio.Buffer();
            requestBody.writeTo(buffer);
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The body's declared charset wins, and UTF-8 is used when there is no content
                // type or it names none.
                charset = contentType.charset(charset);
            }
            String oldparams = buffer.readString(charset);
            TLog.e(TAG, "encrypt before:" + oldparams);
            oldparams = AES.encryptByBase64(oldparams);
            TLog.e(TAG, "encrypt after:" + oldparams);
            FormBody.Builder mbody = new FormBody.Builder(charset);
            mbody.add("keyValue", oldparams);
            // Whatever the original method, the request is resent as a POST form whose single
            // keyValue field holds the encrypted text.
            request = request.newBuilder().post(mbody.build()).build();
        }
        return request;
    }

    private Response decrypt(Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Asking for Long.MAX_VALUE bytes buffers the entire body, and reading from a clone
            // below leaves that buffer unconsumed.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = Charset.defaultCharset();
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String responseBodyString = buffer.clone().readString(charset);
            //判断是否加密
            ResultBean resultBean = GsonUtil.INSTANCE.fromJson(responseBodyString, ResultBean.class);
            // When the text does not parse into a ResultBean, the response is returned unchanged
            // with its body still readable.
            if(resultBean == null){
                return response;
            }

            // Only a status of 1 with a Base64-looking String result is decrypted, and any other
            // result is re-serialised as it was.
            if (resultBean.getStatus() == 1) {
                Object result = resultBean.getResult();
                if (result instanceof String) {
                    String encryptStr = (String) result;
                    if (RegexUtils.isBase64(encryptStr)) {
                        String parseStr = AES.decryptByBase64(encryptStr);
                        if (!TextUtils.isEmpty(parseStr)) {
                            // The first character of the decrypted text picks the type. For
                            // example, [1,2] becomes a JsonArray, so the body holds "result":[1,2]
                            // rather than a quoted string.
                            if (parseStr.substring(0, 1).equals("{")) {
                                resultBean.setResult(GsonUtil.INSTANCE.fromJson(parseStr, JsonObject.class));
                            } else if (parseStr.substring(0, 1).equals("[")) {
                                resultBean.setResult(GsonUtil.INSTANCE.fromJson(parseStr, JsonArray.class));
                            } else {
                                resultBean.setResult(parseStr);
                            }

                        }
                    }
                }
            }
            String parseStr = "";
            // If serialisation throws, parseStr stays empty, a toast shows the bean, the request
            // URL is copied to the clipboard, and the response still gets the empty body.
            try {
                parseStr = new Gson().toJson(resultBean);
            } catch (Exception e) {
                Toaster.showLong("decrypt:" + resultBean);
                ClipboardManager clipboard = (ClipboardManager) App.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", "" + response.request().url());
                // 把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clip);

            }
            TLog.e(TAG, "decrypt after:" + parseStr);
            ResponseBody responseBody_ = ResponseBody.create(contentType, parseStr);
            response = response.newBuilder().body(responseBody_).build();


        }
        return response;
    }
}
