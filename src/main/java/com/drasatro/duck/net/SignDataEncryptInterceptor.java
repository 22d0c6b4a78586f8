/*
 * Does the same round trip as the AES interceptor, except that outgoing bodies go through
 * VerUtil.encryptVer while replies are still decrypted with AES.decryptByBase64. intercept
 * encrypts, proceeds and decrypts, logging the millisecond cost of each phase. Bodyless requests
 * and unsuccessful replies pass through unchanged, and a decrypted result is rebuilt into the same
 * ResultBean JSON shape.
 */
package com.drasatro.duck.net;

import android.text.TextUtils;

import com.drasatro.duck.data.model.ResultBean;
import com.drasatro.duck.util.AES;
import com.drasatro.duck.util.GsonUtil;
import com.drasatro.duck.util.RegexUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.VerUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
 * Description: 验签请求数据加密、响应数据解密拦截器
 */
public class SignDataEncryptInterceptor implements Interceptor {
    private static final String TAG = SignDataEncryptInterceptor.class.getSimpleName();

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
        RequestBody requestBody = request.body();
        // Without a body, as on a plain GET, the request is returned as it came.
        if (requestBody != null) {
            okio.Buffer buffer = new okio.Buffer();
            requestBody.writeTo(buffer);
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The body's own charset is used, falling back to UTF-8 when there is no content
                // type or it names none.
                charset = contentType.charset(charset);
            }
            String oldparams = buffer.readString(charset);
            TLog.e(TAG, "encrypt before:" + oldparams);
            oldparams = VerUtil.encryptVer(oldparams);
            TLog.e(TAG, "encrypt after:" + oldparams);
            FormBody.Builder mbody = new FormBody.Builder(charset);
            mbody.add("keyValue", oldparams);
            // Whatever the original method, the request is resent as a POST form whose single
            // keyValue field holds the output of encryptVer.
            request = request.newBuilder().post(mbody.build()).build();
        }
        return request;
    }

    private Response decrypt(Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes pulls the whole body into memory, and reading from a
            // clone of the buffer then leaves it unconsumed.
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
            // If parsing yields no ResultBean, the original response is returned with its body
            // intact.
            if(resultBean == null){
                return response;
            }

            if (resultBean.getStatus() == 1) {
                Object result = resultBean.getResult();
                if (result instanceof String) {
                    String encryptStr = (String) result;
                    if (RegexUtils.isBase64(encryptStr)) {
                        String parseStr = AES.decryptByBase64(encryptStr);
                        if (!TextUtils.isEmpty(parseStr)) {
                            // Decrypted text starting with "{" becomes a JsonObject and text
                            // starting with "[" becomes a JsonArray, so [1,2] is written back as
                            // an array rather than a quoted string. Any other text stays a string.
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
            // No catch surrounds this call, so a serialisation error propagates out of intercept.
            String parseStr = new Gson().toJson(resultBean);
            TLog.e(TAG, "decrypt after:" + parseStr);
            ResponseBody responseBody_ = ResponseBody.create(contentType, parseStr);
            response = response.newBuilder().body(responseBody_).build();
        }
        return response;
    }
}
