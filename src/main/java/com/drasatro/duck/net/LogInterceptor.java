/*
 * Logs the request URL, headers and body, then the full response body, around each call without
 * changing either. Each value is wrapped in font tags in the log output.
 */
package com.drasatro.duck.net;

import com.drasatro.duck.util.TLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Description: 日志拦截器
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "Network";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The body is written into a separate buffer, so logging reads this copy rather than the
        // request itself.
        Buffer requestBuffer = new Buffer();
        if(request.body()!=null){
            request.body().writeTo(requestBuffer);
        }
        TLog.e(TAG, "==================【start】==================");
        TLog.e(TAG, "Request URL：" + "<font color=\"#FFFFF\">"+request.url() + "</font>");
        TLog.e(TAG, "Request Header：" + "<font color=\"#FFFFF\">"+request.headers() + "</font>");
        TLog.e(TAG, "Request Params：" + "<font color=\"#FFFFF\">"+requestBuffer.clone().readUtf8() + "</font>");
        requestBuffer.close();
        Response response = chain.proceed(request);
        BufferedSource source = response.body().source();
        // 缓冲整个主体。
        source.request(Long.MAX_VALUE);
        // Cloning the buffered source lets the log read it while the response body stays unread
        // for the caller.
        Buffer buffer = source.buffer().clone();
        TLog.e(TAG, "Response：" + "<font color=\"#FFFFF\">"+buffer.readUtf8()+ "</font>");
        TLog.e(TAG, "==================【end】==================");
        buffer.close();
        return response;
    }
}
